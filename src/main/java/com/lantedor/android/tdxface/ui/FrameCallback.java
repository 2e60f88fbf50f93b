/*
 * Receives the raw bytes of one frame together with its rotation value.
 */
package com.lantedor.android.tdxface.ui;

public interface FrameCallback {

    void onFrame(byte[] frameData, int rotation);
}
