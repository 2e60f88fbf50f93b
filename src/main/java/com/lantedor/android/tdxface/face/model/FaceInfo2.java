/*
 * Describes one face box for drawing. The rect comes from the constructor, while the track id,
 * centre point and radius are set afterwards; FaceView uses those three to place and scale its
 * frame and ring images. FaceView reads getPtCenter without a null check, so a face without a
 * centre makes that frame's drawing fail inside FaceView's catch.
 */
package com.lantedor.android.tdxface.face.model;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceInfo2 {

    private String trackId;

    private Rect rect;

    private Face face;

    private boolean identified;

    /**
     * Radius in view pixels; FaceView scales each image so that its half-width becomes this value.
     */
    private int radius;

    private Point ptCenter;

    public FaceInfo2(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPtCenter(Point ptCenter) {
        this.ptCenter = ptCenter;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public int getRadius() {
        return radius;
    }

    public Point getPtCenter() {
        return ptCenter;
    }

    public String getTrackId() {
        return trackId;
    }

    @Override
    public String toString() {
        return "TrackFace{" +
                "rect=" + rect +
                ", face=" + face +
                ", identified=" + identified +
                ", radius=" + radius +
                ", ptCenter=" + ptCenter +
                ", trackId='" + trackId + '\'' +
                '}';
    }
}
