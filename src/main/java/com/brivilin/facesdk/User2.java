/*
 * Holds a user id and score as boxed values; fastjson's JSONField maps them to the JSON keys id
 * and score.
 */
package com.brivilin.facesdk;

import com.alibaba.fastjson.annotation.JSONField;

public class User2 {
    @JSONField(name = "id")
    private Integer id;
    @JSONField(name = "score")
    private Double score;

    /**
     * Boxes both primitives, so the getters return non-null until a setter passes null.
     */
    public User2(int id, double score) {
        this.id = id;
        this.score = score;
    }

    public Integer getId() {
        return id;
    }

    public Double getScore() {
        return score;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setScore(Double score) {
        this.score = score;
    }


}
