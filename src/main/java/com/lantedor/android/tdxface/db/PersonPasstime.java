/*
 * Entity for one pass window of a person. It is tied to the person by personId and holds start and
 * end as strings, which are not parsed or checked here.
 */
package com.lantedor.android.tdxface.db;

import org.greenrobot.greendao.annotation.Id;

/**
 * 人员每日通行时间段，时间格式 HH:mm:ss
 */
public class PersonPasstime {

    @Id(autoincrement = true)
    private Long id;//主键id

    private String personId;//人员id

    /**
     * Kept as text; with the fixed HH:mm:ss width, string order matches time order, e.g.
     * "08:30:00" sorts before "17:00:00".
     */
    private String startTime;

    private String endTime;

    public PersonPasstime(Long id, String personId, String startTime, String endTime) {
        this.id = id;
        this.personId = personId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public PersonPasstime() {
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
