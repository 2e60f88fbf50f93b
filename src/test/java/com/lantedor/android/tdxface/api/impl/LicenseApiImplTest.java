package com.lantedor.android.tdxface.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.http.callback.HttpCallback;
import com.lantedor.android.tdxface.http.callback.StringHttpCallback;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenseApiImplTest {

    private final StringBuilder outcome = new StringBuilder();

    private StringHttpCallback callback() {
        return new StringHttpCallback(new HttpCallback<String>() {
            @Override
            public void onSuccess(String code, String data) {
                outcome.append("licensed:").append(data);
            }

            @Override
            public void onFailure(int statusCode, String code, String errMsg) {
                outcome.append("refused:").append(code);
            }
        });
    }

    @Test
    public void activationIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GsonSpUtils.init(app, "tdxface");
        HttpManager.getInstance().init(app, null);

        DeviceUtils.saveServerIp("");
        new LicenseApiImpl().useLicense("0000", "ABCDEF0123456789", callback(), true);
        assertEquals("refused:000", outcome.toString());

        outcome.setLength(0);
        DeviceUtils.saveServerIp("127.0.0.1");
        PlatformServer server = new PlatformServer(9000, null, 0);
        try {
            new LicenseApiImpl().useLicense("0000", "ABCDEF0123456789", callback(), true);
            assertEquals("refused:403", outcome.toString());
            String request = server.requests.poll(1, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("/api/license/use") && request.contains("deviceKey=ABCDEF0123456789"));
        } finally {
            server.stop();
            DeviceUtils.saveServerIp("");
        }
    }
}
