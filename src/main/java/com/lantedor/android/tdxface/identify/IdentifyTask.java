/*
 * Holds one face event waiting to be reported. IdentifyTaskManager.addTask fills every field from
 * its arguments and queues the object. The worker then reads the fields back to build the report
 * call and uses taskId to look up and update the stored recognition record. equals and hashCode
 * let tasks be compared by value.
 */
package com.lantedor.android.tdxface.identify;

import java.util.Objects;

public class IdentifyTask {

    /**
     * Left at 0 when addTask receives a null id. The worker uses this value as the key for reading
     * the recognition record and for writing its callback result.
     */
    private long taskId;

    private String deviceKey;

    private String personId;

    private String time;

    private String type;

    private String path;

    private String extraInfo;

    private String attach;

    private String ip;

    /**
     * Boxed so that null passes through unchanged to the report call; equals compares it with
     * Objects.equals.
     */
    private Integer mask;

    private String temperature; // 体温

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setMask(Integer mask) {
        this.mask = mask;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAttach() {
        return attach;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public Integer getMask() {
        return mask;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Compares all eleven fields. For path through temperature, Objects.equals counts two nulls as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdentifyTask that = (IdentifyTask) o;
        return taskId == that.taskId &&
                deviceKey.equals(that.deviceKey) &&
                personId.equals(that.personId) &&
                time.equals(that.time) &&
                type.equals(that.type) &&
                Objects.equals(path, that.path) &&
                Objects.equals(extraInfo, that.extraInfo) &&
                Objects.equals(attach, that.attach) &&
                Objects.equals(ip, that.ip) &&
                Objects.equals(mask, that.mask) &&
                Objects.equals(temperature, that.temperature);
    }

    /**
     * Hashes every field except taskId. Equal tasks still share a hash, because equals also
     * requires these ten values to match; tasks that differ only in taskId get the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(deviceKey, personId, time, type, path, extraInfo, attach, ip, mask, temperature);
    }

    /**
     * Omits extraInfo and prints taskId under the label id.
     */
    @Override
    public String toString() {
        return "IdentifyTask{" +
                "id=" + taskId +
                ", deviceKey='" + deviceKey + '\'' +
                ", personId='" + personId + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                ", path='" + path + '\'' +
                ", attach='" + attach + '\'' +
                ", ip='" + ip + '\'' +
                ", mask=" + mask +
                ", temperature='" + temperature + '\'' +
                '}';
    }
}
