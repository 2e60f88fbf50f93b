package com.lantedor.android.tdxface.db;

import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

public class PersonPasstime2 {

    public PersonPasstime2() {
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

    @Generated(hash = 57904037)
    public PersonPasstime2(Long id, String name, Integer type, String imgPath, Integer status,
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

    
}
