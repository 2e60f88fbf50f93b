/*
 * Holds a VIP match: id, similarity, an optional name and a priority, all as boxed values. The
 * no-arg constructor leaves every field null, and the two- and three-argument constructors leave
 * Priority null. The two-argument one also leaves name null. A getter can therefore return null,
 * and unboxing that into an int or float throws NullPointerException.
 */
package com.brivilin.facesdk;

public class UserTensorFlow {
    private Integer vipId;
    private Float similarity;
    private String name;
    private Integer Priority;

    public UserTensorFlow() {
    }

    public UserTensorFlow(int vipId, float similarity) {
        this.vipId = vipId;
        this.similarity = similarity;
    }

    public UserTensorFlow(int vipId, float similarity, String name) {
        this.vipId = vipId;
        this.similarity = similarity;
        this.name = name;
    }

    public UserTensorFlow(int vipId, float similarity, String name, int priority) {
        this.vipId = vipId;
        this.similarity = similarity;
        this.name = name;
        Priority = priority;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return Priority;
    }

    public Float getSimilarity() {
        return similarity;
    }

    public Integer getVipId() {
        return vipId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(Integer priority) {
        Priority = priority;
    }

    public void setSimilarity(Float similarity) {
        this.similarity = similarity;
    }

    public void setVipId(Integer vipId) {
        this.vipId = vipId;
    }
}
