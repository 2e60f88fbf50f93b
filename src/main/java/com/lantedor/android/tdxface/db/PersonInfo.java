/*
 * Plain entity for one person, holding an auto-increment key, a text personId (the same kind of id
 * that FACE_INFO rows and PersonPasstime carry), a name, a card number, an optional expiry and a
 * creation time.
 */
package com.lantedor.android.tdxface.db;

import org.greenrobot.greendao.annotation.Id;

/**
 * 人员信息
 */
public class PersonInfo {

    @Id(autoincrement = true)
    private Long id;//主键id

    private String personId;//人员id

    private String name;//姓名

    private String idCard;//证件号/卡号

    private Long expireTime;//过期时间，为空则不过期

    private Long createTime;

    /**
     * The all-field constructor also takes id, so passing null leaves key assignment to the
     * database.
     */
    public PersonInfo(Long id, String personId, String name, String idCard, Long expireTime, Long createTime) {
        this.id = id;
        this.personId = personId;
        this.name = name;
        this.idCard = idCard;
        this.expireTime = expireTime;
        this.createTime = createTime;
    }

    /**
     * Every field is a boxed type, so this constructor leaves all of them null.
     */
    public PersonInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
