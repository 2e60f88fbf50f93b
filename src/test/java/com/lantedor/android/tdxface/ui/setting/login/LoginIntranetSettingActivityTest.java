/*
 * Checks that intranet registration stores the platform's callback URLs only when the platform
 * answers. The private doLogin is invoked by reflection, and login then waits for a new toast,
 * since both outcomes end with one. A call with nothing listening must leave the
 * image-registration URL empty. A PlatformServer on port 9000 then accepts the same call, after
 * which three callback URLs are saved and the request carries the device key.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginIntranetSettingActivityTest {

    private static void login(LoginIntranetSettingActivity activity) throws Exception {
        Method doLogin = LoginIntranetSettingActivity.class.getDeclaredMethod("doLogin",
                String.class, String.class, String.class, String.class);
        doLogin.setAccessible(true);
        // The toast count is taken before the call, so runUntil waits for a toast from this call
        // only.
        int toasts = ShadowToast.shownToastCount();
        doLogin.invoke(activity, "127.0.0.1", "10.0.0.5", "ACME", "dev1");
        runUntil(() -> ShadowToast.shownToastCount() > toasts); // either answer ends with a toast
    }

    @Test
    public void registrationSavesTheCallbackUrlsOnlyWhenAccepted() throws Exception {
        // With a plain Application, the store and HTTP client are set up here. The serial saved is
        // what the request must carry, and the image URL is cleared so the first check starts
        // empty.
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
        GsonSpUtils.putObject("sp_key_sn", "ABCDEF0123456789");
        HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        ServerConfig config = DeviceUtils.getServerConfig();
        config.setImgRegUrl(null);
        DeviceUtils.saveServerConfig(config);
        LoginIntranetSettingActivity activity = Robolectric.buildActivity(LoginIntranetSettingActivity.class).setup().get();

        login(activity); // nothing listens on 127.0.0.1:9000
        assertTrue(android.text.TextUtils.isEmpty(DeviceUtils.getServerConfig().getImgRegUrl()));

        PlatformServer server = new PlatformServer(9000, null, 0);
        try {
            login(activity);
            assertEquals("http://127.0.0.1:9000/api/callback/identify", DeviceUtils.getIdentifyCallbackUrl());
            assertEquals("http://127.0.0.1:9000/api/callback/heartbeat", DeviceUtils.getHeartbeatUrl());
            assertEquals("http://127.0.0.1:9000/api/callback/imgReg", DeviceUtils.getImgRegUrl());
            assertEquals(true, server.requests.poll().contains("deviceKey=ABCDEF0123456789"));
        } finally {
            server.stop();
            DeviceUtils.saveServerConfig(new ServerConfig());
            DeviceUtils.saveServerIp("");
        }
    }
}
