/*
 * Holds the filters for listing recognition records: an optional person id, a start and end time
 * range as Longs, a model selector, and index and length paging values.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

/**
 * Description: 识别记录列表请求参数DTO
 */
public class RecordListDto implements Serializable {

    private String personId;

    private Long startTime;

    private Long endTime;

    /**
     * Starts at -1 until setModel replaces it; length below also starts at -1, while index starts
     * at 0.
     */
    private Integer model = -1;

    /**
     * index and length are Integer wrappers, so a setter can store null over these defaults.
     */
    private Integer index = 0;
    private Integer length = -1;

    public Long getEndTime() {
        return endTime;
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getLength() {
        return length;
    }

    public Integer getModel() {
        return model;
    }

    public String getPersonId() {
        return personId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
