/*
 * Mutable record of one match candidate: its index, personId and float confidence. The fields are
 * public and also reachable through getters and setters, which work on the same values.
 */
package com.brivilin.facesdk;

public class mipsFaceCandidate {
    public int index;
    public int personId;
    public float confidence;

    public mipsFaceCandidate(int index, int personId, float confidence){
        this.index= index;
        this.personId = personId;
        this.confidence = confidence;
    }

    public float getConfidence() {
        return confidence;
    }

    public int getIndex() {
        return index;
    }

    public int getPersonId() {
        return personId;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }
}
