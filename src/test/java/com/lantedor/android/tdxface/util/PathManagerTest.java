package com.lantedor.android.tdxface.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PathManagerTest {

    @Test
    public void filesUnderTheWebDirGetUrlsOnTheDevicesServer() {
        PathManager paths = PathManager.getInstance();
        String face = paths.getFaceDir() + File.separator + "p1_f1.jpg";
        assertEquals("/faces/p1_f1.jpg", paths.toUrlPath(face));
        String url = paths.toServerUrl(paths.getSnapshotPath() + File.separator + "20240101" + File.separator + "1.jpg");
        assertTrue(url, url.matches("http://[^/]*:8090/snapshot/20240101/1\\.jpg"));
        // A file the server does not serve keeps its path.
        String key = paths.getDeviceKeyFilePath();
        assertEquals(key, paths.toUrlPath(key));
    }
}
