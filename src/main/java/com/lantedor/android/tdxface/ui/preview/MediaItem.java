/*
 * Holds one previewable media entry: an int type, a path, and title, subtitle and thumbnail
 * fields. Only type and path have setters here, so the other three stay null unless set some other
 * way.
 */
package com.lantedor.android.tdxface.ui.preview;

import android.graphics.Bitmap;

/**
 *
 * 预览item
 */
public class MediaItem {
    private int type;
    private String path;



    private String title;
    private String subtitle;
    private Bitmap thumbnail;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
