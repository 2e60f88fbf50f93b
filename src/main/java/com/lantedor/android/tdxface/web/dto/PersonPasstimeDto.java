/*
 * Pairs a person id with a pass time, both as strings; there is no validator here, so this class
 * checks neither field.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

public class PersonPasstimeDto implements Serializable {

    private String passtime;

    private String personId;

    public String getPasstime() {
        return passtime;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPasstime(String passtime) {
        this.passtime = passtime;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
