/*
 * Describes one page of a listing: index, page length, page count and total; the three-argument
 * constructor derives the page count and caps the index.
 */
package com.lantedor.android.tdxface.web.dto;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageInfoDto implements Serializable {

    /**
     * 当前页 index
     */
    private Integer index = 0;
    /**
     * 每页的 条数
     */
    private Integer length = -1;
    /**
     * 总页数
     */
    private Integer size = 0;
    /**
     * 总条数
     */
    private Integer total;

    /**
     * Keeps the defaults index 0, length -1 and size 0, so size is not derived from total.
     */
    public PageInfoDto(Integer total) {
        this.total = total;
    }

    public PageInfoDto(Integer index, Integer length, Integer total) {
        this.index = index;
        this.length = length;
        this.total = total;
        // Ceiling division when length is positive, else 0: total 25, length 10 gives 2 + 1 = 3;
        // total 20 gives 2. A null argument throws NullPointerException on unboxing.
        this.size = this.length > 0 ? ((this.total / this.length) + (this.total % this.length != 0 ? 1 : 0)) : 0;
        // Index is capped at size, not size - 1: index 5 with size 3 becomes 3.
        if (this.index > this.size) {
            this.index = this.size;
        }
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getLength() {
        return length;
    }

    public Integer getSize() {
        return size;
    }

    public Integer getTotal() {
        return total;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Setters store values as given and do not recompute size or cap index.
     */
    public void setLength(Integer length) {
        this.length = length;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
