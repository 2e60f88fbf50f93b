/*
 * One advertisement group, typed as IHttpNode so the HTTP layer can carry it: an integer type,
 * position and display time plus a list of AdItem entries, with plain accessors.
 */
package com.lantedor.android.tdxface.model.ad;

import com.lantedor.android.tdxface.http.base.IHttpNode;

import java.util.List;

public class AdData implements IHttpNode {
    private int type;
    private int position;
    private int showTime;
    /**
     * Null until set; the setter stores the caller's list reference, so later changes to that list
     * show through this object.
     */
    private List<AdItem> adItems;

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public int getPosition() {
        return position;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getType() {
        return type;
    }

    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The list prints through List.toString, which calls AdItem.toString for each entry; a
        // null list prints as "null".
        return "AdData{" +
                "type=" + type +
                ", position=" + position +
                ", showTime=" + showTime +
                ", adItems=" + adItems +
                '}';
    }
}
