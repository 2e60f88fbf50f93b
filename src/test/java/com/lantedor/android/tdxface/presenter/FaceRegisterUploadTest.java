package com.lantedor.android.tdxface.presenter;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.util.GsonSpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceRegisterUploadTest {

    @Test
    public void enrolledFaceIsPushedToTheImageRegistrationUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GsonSpUtils.init(app, "tdxface");
        GsonSpUtils.putObject("sp_key_sn", "ABCDEF0123456789");
        HttpManager.getInstance().init(app, null);
        File photo = File.createTempFile("p1_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("abc".getBytes());
        }
        PlatformServer server = new PlatformServer(0, null, 0);
        try {
            new MainPresenterImpl().submitFaceRegister("http://127.0.0.1:" + server.getPort() + "/api/callback/imgReg",
                    "p1", photo.getPath(), "f1", "10.0.0.5");
            String request = server.requests.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("/api/callback/imgReg"));
            assertTrue(request, request.contains("personId=p1") && request.contains("faceId=f1")
                    && request.contains("deviceKey=ABCDEF0123456789"));
            assertTrue(request, request.toLowerCase().contains("imgmd5=900150983cd24fb0d6963f7d28e17f72"));
        } finally {
            server.stop();
        }
    }
}
