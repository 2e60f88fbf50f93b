/*
 * Holds one record made of a user name, an identity, a pass time and a face path, all kept as
 * plain Strings with no parsing or format checks. Each field starts null; toString quotes every
 * value and prints null for any that is missing. It does not implement Serializable.
 */
package com.lantedor.android.tdxface.model;

public class RecordInfo {

    private String userName;
    private String identity;
    private String passTime;
    private String facePath;

    public String getFacePath() {
        return facePath;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPassTime() {
        return passTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setPassTime(String passTime) {
        this.passTime = passTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "RecordInfo{" +
                "userName='" + userName + '\'' +
                ", identity='" + identity + '\'' +
                ", passTime='" + passTime + '\'' +
                ", facePath='" + facePath + '\'' +
                '}';
    }
}
