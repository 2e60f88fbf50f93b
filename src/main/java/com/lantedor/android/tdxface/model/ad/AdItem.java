/*
 * One advertisement entry with a numeric id, a media address string and a description, held in an
 * AdData list.
 */
package com.lantedor.android.tdxface.model.ad;

public class AdItem {
    /**
     * A primitive long, so an item never given an id reads as 0.
     */
    private long id;
    private String mediaAddress;
    private String desc;

    public String getDesc() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public String getMediaAddress() {
        return mediaAddress;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMediaAddress(String mediaAddress) {
        this.mediaAddress = mediaAddress;
    }

    @Override
    public String toString() {
        // This is the text each entry contributes when AdData prints its list.
        return "AdItem{" +
                "id=" + id +
                ", mediaAddress='" + mediaAddress + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
