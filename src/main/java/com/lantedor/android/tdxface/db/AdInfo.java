package com.lantedor.android.tdxface.db;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

public class AdInfo {

    public AdInfo() {
    }

    @Id(autoincrement = true)
    private Long id;//主键id

    private String name;

    /**
     * 通行类型
     */
    private Integer type;

    private String imgPath;

    private Integer status;

    private Long createTime;

    private int sort;//排序，小的在前

    @Generated(hash = 57904037)
    public AdInfo(Long id, String name, Integer type, String imgPath, Integer status,
            Long createTime) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.imgPath = imgPath;
        this.status = status;
        this.createTime = createTime;
    }

    

    public Long getId() {
        return id;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Integer getType() {
        return type;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    
}
