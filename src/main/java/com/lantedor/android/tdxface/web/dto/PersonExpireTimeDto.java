/*
 * Pairs a person id with a new expiry time, which is kept as a string here rather than the Long
 * used in PersonDto.
 */
package com.lantedor.android.tdxface.web.dto;

import com.lantedor.android.core.util.StringUtils2;

import java.io.Serializable;

public class PersonExpireTimeDto implements Serializable {

    private String expireTime;

    private String personId;

    public String getExpireTime() {
        return expireTime;
    }

    public String getPersonId() {
        return personId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * Checks personId before expireTime, so when both are empty only the personId message comes
     * back; null means both are present.
     */
    public String validator() {
        if (StringUtils2.isEmpty(personId)) {
            return "param personId error";
        } else if (StringUtils2.isEmpty(expireTime)) {
            return "param expireTime error";
        }
        return null;
    }

}
