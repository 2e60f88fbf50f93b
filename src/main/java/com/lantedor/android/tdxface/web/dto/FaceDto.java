/*
 * Plain serializable holder for a face: a face identifier, the owning person identifier, and image
 * data as imgBase64 text and a path string. It has no defaults and no validator, so every field
 * starts null and any value is accepted.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

public class FaceDto implements Serializable {
    private String faceId;
    private String imgBase64;
    private String path;
    private String personId;

    public String getFaceId() {
        return faceId;
    }

    public String getImgBase64() {
        return imgBase64;
    }

    public String getPath() {
        return path;
    }

    public String getPersonId() {
        return personId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
