// Stand-in for the ReadFace (YM) face SDK (mobile.ReadFace, not served by any registry; its engine is a device library):
// a stored person found by a search, with the match confidence (0..100).
package mobile.ReadFace;

public class YMPerson {
    private final int personId;
    private final float confidence;

    public YMPerson(int personId, float confidence) {
        this.personId = personId;
        this.confidence = confidence;
    }

    public int getPerson_id() {
        return personId;
    }

    public float getConfidence() {
        return confidence;
    }
}
