/*
 * Checks the update presenter against a local PlatformServer on port 9000 that serves a 50000-byte
 * file. A version check with 5 must report no update URL, and one with 4 must report the file's
 * URL. Downloading that URL must report progress ending at 100 and save a file byte-for-byte equal
 * to the served one. The View keeps every callback in fields that the test polls with runUntil,
 * because answers arrive only after the looper and the app's threads have run.
 */
package com.lantedor.android.tdxface.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;

import android.app.Application;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.model.UpdateInfo;
import com.lantedor.android.tdxface.mvp.NetworkContract;
import com.lantedor.android.tdxface.util.DeviceUtils;
import com.lantedor.android.tdxface.util.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdatePresenterTest {

    /**
     * Keeps what each callback delivered; answered is cleared between the two checks so the second
     * wait cannot pass on the first answer.
     */
    private static class View implements NetworkContract.NetworkCallbacks {
        boolean answered;
        UpdateInfo info;
        /**
         * Progress values in the order they arrive; only the last one is asserted, and it must be
         * 100.
         */
        final List<Integer> progress = new ArrayList<>();
        String path;

        @Override
        public void onUpdateInfo(UpdateInfo updateInfo) {
            answered = true;
            info = updateInfo;
        }

        @Override
        public void onDownloadSuccess(String path) {
            this.path = path;
        }

        @Override
        public void onDownloadFailed() {
        }

        @Override
        public void onDownloadProgress(int progress, int total) {
            this.progress.add(progress);
        }
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndNoUpdateCarriesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GsonSpUtils.init(app, "tdxface");
        HttpManager.getInstance().init(app, null);
        DeviceUtils.saveServerIp("127.0.0.1");
        new File(PathManager.getInstance().getUpdatePath()).mkdirs();
        byte[] apk = new byte[50000];
        // A nonzero final byte makes the comparison fail if the saved file loses its tail or is
        // zero-filled.
        apk[49999] = 7;
        File file = File.createTempFile("tdxface", ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        PlatformServer server = new PlatformServer(9000, file, 5);
        View view = new View();
        UpdatePresenter presenter = new UpdatePresenter(app, view);
        try {
            presenter.checkVersion(app.getPackageName(), "01FE0", 5);
            runUntil(() -> view.answered);
            assertTrue(view.answered);
            assertNull(view.info.getUpdateUrl());

            // Cleared before the second check so runUntil waits for its answer rather than
            // returning at once.
            view.answered = false;
            presenter.checkVersion(app.getPackageName(), "01FE0", 4);
            runUntil(() -> view.answered);
            assertEquals("http://127.0.0.1:9000/files/" + file.getName(), view.info.getUpdateUrl());

            presenter.downloadApk(view.info.getUpdateUrl());
            runUntil(() -> view.path != null);
            assertNotNull(view.path);
            assertEquals(Integer.valueOf(100), view.progress.get(view.progress.size() - 1));
            assertArrayEquals(apk, Files.readAllBytes(new File(view.path).toPath()));
        } finally {
            // Runs in finally so the server is stopped and the saved server IP is blanked even
            // when an assertion fails, keeping both out of later tests.
            presenter.setup();
            server.stop();
            DeviceUtils.saveServerIp("");
        }
    }
}
