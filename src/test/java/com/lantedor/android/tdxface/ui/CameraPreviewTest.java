/*
 * Feeds the camera a 320 by 240 PNG with one white pixel through the tdxface.camera.image
 * property. It sets camera id 1 and advances the main looper by 350 ms to collect frames. At least
 * two must arrive, the first tagged 1 and sized as an NV21 buffer of CameraPreview's width and
 * height. After release, another 350 ms must add none.
 */
package com.lantedor.android.tdxface.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The preview hands the camera's NV21 frames to the listener with the camera id; it stops on release. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraPreviewTest {
    @After
    public void tearDown() {
        // Cleared after each test so the image path does not carry into other tests in the same
        // JVM.
        System.clearProperty("tdxface.camera.image");
    }

    @Test
    public void framesReachListenerUntilRelease() throws Exception {
        File image = File.createTempFile("frame", ".png");
        BufferedImage bi = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(100, 100, 0xffffff);
        ImageIO.write(bi, "png", image);
        System.setProperty("tdxface.camera.image", image.getAbsolutePath());

        List<Integer> ids = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication());
        preview.setListener((data, cameraId) -> {
            ids.add(cameraId);
            sizes.add(data.length);
        });
        preview.setCameraId(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertTrue(ids.size() >= 2);
        assertEquals(Integer.valueOf(1), ids.get(0));
        // NV21 holds a full luma plane plus quarter-size interleaved chroma, so a 640 by 480
        // frame, for example, would be 307200 + 153600 = 460800 bytes.
        assertEquals(Integer.valueOf(CameraPreview.width * CameraPreview.height * 3 / 2), sizes.get(0));

        preview.release();
        // Counted after release, so frames delivered before it are not held against it.
        int count = ids.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(count, ids.size());
    }
}
