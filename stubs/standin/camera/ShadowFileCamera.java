package standin.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

/**
 * Stand-in for the terminal's cameras (a device): a Robolectric shadow of android.hardware.Camera
 * whose preview frames come from an image file. The run names the file with the system property
 * tdxface.camera.image (for the secondary, infrared camera: tdxface.camera.image.1, else the
 * same file). While the preview runs, the image, scaled to the preview size and turned into NV21,
 * reaches the preview callback on the opening thread's looper every 100 ms, as a real camera's
 * frames would; takePicture hands over the image as JPEG. Without the property there are no
 * frames.
 */
@Implements(Camera.class)
public class ShadowFileCamera {
    public static final String IMAGE_PROPERTY = "tdxface.camera.image";
    private static final long FRAME_MILLIS = 100;

    private Camera realCamera;
    private int cameraId;
    private Camera.Parameters parameters;
    private Camera.PreviewCallback previewCallback;
    private boolean previewing;
    private Handler handler;
    private final Runnable frameTask = this::deliverFrame;

    /**
     * Builds the Camera through its hidden constructor with no device behind it, so an id with no
     * camera, or one already open, does not fail here, unlike Android, which throws a
     * RuntimeException when the camera cannot be opened.
     */
    @Implementation
    protected static Camera open(int cameraId) {
        try {
            Constructor<Camera> ctor = Camera.class.getDeclaredConstructor();
            ctor.setAccessible(true);
            Camera camera = ctor.newInstance();
            ShadowFileCamera shadow = shadowOf(camera);
            shadow.realCamera = camera;
            shadow.cameraId = cameraId;
            Constructor<Camera.Parameters> pctor = Camera.Parameters.class.getDeclaredConstructor(Camera.class);
            pctor.setAccessible(true);
            shadow.parameters = pctor.newInstance(camera);
            shadow.parameters.setPreviewSize(640, 480);
            shadow.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            return camera;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("camera " + cameraId + " unavailable", e);
        }
    }

    private static ShadowFileCamera shadowOf(Camera camera) {
        try {
            java.lang.reflect.Field f = camera.getClass().getDeclaredField("__robo_data__");
            f.setAccessible(true);
            return (ShadowFileCamera) f.get(camera);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("camera shadow not installed", e);
        }
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        // The same Parameters object comes back on every call, so edits to it apply without
        // setParameters, unlike Android, which returns a new copy each time.
        return parameters;
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        // Any parameters are kept without checks, unlike Android, which throws a RuntimeException
        // for values the camera rejects.
        parameters = params;
    }

    /**
     * The surface is ignored, so no preview is drawn and frames reach only the preview callback.
     */
    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) {
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    @Implementation
    protected void startPreview() {
        if (!previewing) {
            previewing = true;
            handler.postDelayed(frameTask, FRAME_MILLIS);
        }
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
        handler.removeCallbacks(frameTask);
    }

    @Implementation
    protected void release() {
        stopPreview();
        previewCallback = null;
    }

    /**
     * The shutter and raw callbacks are never called, unlike Android, which calls whichever of
     * them are given.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        BufferedImage image = image();
        if (jpeg != null && image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.getGraphics().drawImage(image, 0, 0, null);
                ImageIO.write(rgb, "jpg", out);
            } catch (IOException e) {
                return;
            }
            jpeg.onPictureTaken(out.toByteArray(), realCamera);
        }
    }

    private BufferedImage image() {
        String path = System.getProperty(IMAGE_PROPERTY + "." + cameraId, System.getProperty(IMAGE_PROPERTY));
        if (path == null) {
            return null;
        }
        try {
            return ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    private void deliverFrame() {
        if (!previewing) {
            return;
        }
        BufferedImage image = image();
        Camera.PreviewCallback callback = previewCallback;
        if (image != null && callback != null) {
            Camera.Size size = parameters.getPreviewSize();
            callback.onPreviewFrame(nv21(image, size.width, size.height), realCamera);
        }
        if (previewing) {
            handler.postDelayed(frameTask, FRAME_MILLIS);
        }
    }

    /** The image scaled to width x height as NV21 (BT.601). */
    static byte[] nv21(BufferedImage image, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x * image.getWidth() / width, y * image.getHeight() / height);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                out[y * width + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int v = ((500 * r - 419 * g - 81 * b) / 1000) + 128;
                    int u = ((-169 * r - 331 * g + 500 * b) / 1000) + 128;
                    int o = frame + (y / 2) * width + x;
                    out[o] = (byte) Math.max(0, Math.min(255, v));
                    out[o + 1] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return out;
    }
}
