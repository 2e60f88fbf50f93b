/*
 * Carries a person's id, name, creation and expiry times, and id-card number. validator() checks
 * the request before use and returns the first problem as a message string, or null when the
 * fields are acceptable.
 */
package com.lantedor.android.tdxface.web.dto;

import com.lantedor.android.core.util.InputValidator;
import com.lantedor.android.core.util.StringUtils2;

import java.io.Serializable;

/**
 * Description: 人员信息参数DTO
 */
public class PersonDto implements Serializable {

    private String id;

    private String name;

    private Long createTime;

    private Long expireTime;

    private String idcardNum;

    public Long getCreateTime() {
        return createTime;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public String getId() {
        return id;
    }

    public String getIdcardNum() {
        return idcardNum;
    }

    public String getName() {
        return name;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdcardNum(String idcardNum) {
        this.idcardNum = idcardNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The id is optional, but when present it must be letters and digits only, then at most 64
     * characters long. For example, "ab_1" fails the pattern, while 65 letters pass the pattern
     * and fail the length check. Only name is required; the times and idcardNum are not examined.
     */
    public String validator() {
        if (StringUtils2.isNotEmpty(id)) {
            if (!InputValidator.matches("^[A-Za-z0-9]+$", id)) {
                return "param id allows numbers and letters, case sensitive";
            } else if (id.length() > 64) {
                return "param id length error";
            }
        }
        if (StringUtils2.isEmpty(name)) {
            return "param name error";
        }
        return null;
    }
}
