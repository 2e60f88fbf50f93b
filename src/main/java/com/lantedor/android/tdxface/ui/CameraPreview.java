/*
 * Wraps a legacy android.hardware.Camera in a SurfaceView. setCameraId opens the camera, asks for
 * the requested preview size in NV21 and starts the preview, and onPreviewFrame passes each frame
 * with the camera id to the FrameCallback. Until the view's surface exists the preview goes to a
 * placeholder SurfaceTexture; surfaceCreated moves it to the surface, and surfaceDestroyed
 * releases the camera. The public statics are shared by every instance, so the camera opened last
 * and the surface changed last set them.
 */
package com.lantedor.android.tdxface.ui;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * One camera's preview: opens the camera given by setCameraId, shows it in the view from
 * getFrame, and hands each NV21 preview frame to the listener with the camera id. The statics
 * hold the size of the latest preview frames (width/height, frameWidth/frameHeight) and of the
 * preview view (viewWidth/viewHeight).
 */
public class CameraPreview implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";
    /**
     * Set only in open, from the size the camera reports after setParameters; width and frameWidth
     * (height and frameHeight) are always assigned together and hold the same value.
     */
    public static int width = 640;
    public static int height = 480;
    public static int frameWidth = 640;
    public static int frameHeight = 480;
    /**
     * Set only by surfaceChanged, so they stay 640x480 until a surface has been laid out.
     */
    public static int viewWidth = 640;
    public static int viewHeight = 480;

    private final SurfaceView surfaceView;
    /** Preview target until the view's surface exists. */
    private final SurfaceTexture placeholder = new SurfaceTexture(0);
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Sent to the listener with each frame; switchCamera changes it only after the old camera is
     * released.
     */
    private int cameraId;
    private FrameCallback listener;
    /**
     * The requested size is read only when open runs, so setPreviewWidth and setPreviewHeight must
     * come before setCameraId to take effect.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;

    public CameraPreview(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
    }

    public void setListener(FrameCallback listener) {
        this.listener = listener;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    /** Opens the camera and starts its preview. */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        open();
    }

    public View getFrame() {
        return surfaceView;
    }

    private void open() {
        // With a camera already open this returns at once, so setCameraId alone only changes the
        // id sent with frames; switchCamera releases first to really change cameras.
        if (camera != null) {
            return;
        }
        try {
            // On failure camera stays null, so resumePreview, takePhoto and release do nothing
            // until a later open succeeds.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed: " + e);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        try {
            // A rejected size releases and nulls the camera, so a later open starts from scratch
            // instead of returning early.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "set parameters for camera " + cameraId + " failed: " + e);
            camera.release();
            camera = null;
            return;
        }
        // Read back so the statics hold what the camera reports, falling back to the requested
        // size when none is reported.
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = frameWidth = size != null ? size.width : previewWidth;
        height = frameHeight = size != null ? size.height : previewHeight;
        try {
            // holder is non-null only between surfaceCreated and surfaceDestroyed; before that the
            // placeholder lets the preview and frame callbacks start without a visible surface.
            if (holder != null) {
                camera.setPreviewDisplay(holder);
            } else {
                camera.setPreviewTexture(placeholder);
            }
        } catch (IOException e) {
            Log.e(TAG, "preview target: " + e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /** Restarts the preview, which stops after a photo is taken. */
    public void resumePreview() {
        if (camera != null) {
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    /** Moves the preview to another camera and listener. */
    public void switchCamera(int cameraId, FrameCallback listener) {
        // Releasing first makes open run fully for the new camera, and the new listener is set
        // before that camera can deliver a frame.
        release();
        this.listener = listener;
        setCameraId(cameraId);
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    public void release() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches onPreviewFrame from a
            // camera being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null) {
            listener.onFrame(data, cameraId);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // A camera opened before the surface existed is previewing into the placeholder; it is
        // stopped, pointed at this surface and restarted.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "preview display: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before release so a later setCameraId falls back to the placeholder texture.
        this.holder = null;
        release();
    }
}
