/*
 * Covers the login settings hub and its three screens: password change, cloud server and intranet
 * server. Each test opens a fully set-up screen, types into its fields with the Taps helpers and
 * confirms, then reads the result through DeviceUtils or ServiceHolder. Values persist in the
 * "tdxface" store, so tests reopen screens to see them loaded. The cloud test also waits for the
 * delayed restart that its save schedules.
 */
package com.lantedor.android.tdxface.ui.setting.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.confirm;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static com.lantedor.android.tdxface.ui.Taps.tap;
import static com.lantedor.android.tdxface.ui.Taps.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.alive.AliveStatus;
import com.lantedor.android.tdxface.alive.ServiceHolder;
import com.lantedor.android.tdxface.ui.Taps;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginSettingScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The class runs on a plain Application, so the "tdxface" store is
        // opened here before any screen reads from it.
        Taps.rearm();
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
    }

    /**
     * setup() creates, starts and resumes the screen, so its fields are bound before typing.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void hubOpensTheThreeLoginScreens() {
        LoginSettingActivity hub = open(LoginSettingActivity.class);
        int[] rows = {R.id.rlPwdSetting, R.id.rlLoginIntranet, R.id.rlLoginCloud};
        Class<?>[] screens = {LoginPwdSettingActivity.class, LoginIntranetSettingActivity.class, LoginCloudSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(hub.findViewById(rows[i]));
            // Each tap is checked against the intent it pops from the queue, so rows and screens
            // must stay in matching order.
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newPasswordIsWhatTheSettingsDialogChecks() {
        LoginPwdSettingActivity screen = open(LoginPwdSettingActivity.class);
        // A wrong original password blocks the change even though the two new entries match:
        // "123456" stays stored and the screen stays open.
        type(screen, R.id.edt_orig_pwd, "wrong");
        type(screen, R.id.edt_new_pwd_1, "654321");
        type(screen, R.id.edt_new_pwd_2, "654321");
        confirm(screen);
        assertEquals("123456", DeviceUtils.getLoginPassword());
        assertFalse(screen.isFinishing());

        // Only the old-password field is retyped; the new fields still hold 654321, so this
        // confirm saves it and finishes the screen.
        type(screen, R.id.edt_orig_pwd, "123456");
        confirm(screen);
        assertEquals("654321", DeviceUtils.getLoginPassword());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cloudServerIsSavedForTheAliveLink() throws InterruptedException {
        // The alive link is marked as logged in first, so that its drop to DISCONNECTED after the
        // save can be seen.
        ServiceHolder.getInstance().setStatus(AliveStatus.LOGINED);
        LoginCloudSettingActivity screen = open(LoginCloudSettingActivity.class);
        type(screen, R.id.edt_server_ip, "127.0.0.1");
        // Port 70000 is above 65535, the largest TCP port, so the save is refused and no host is
        // stored.
        type(screen, R.id.edt_server_port, "70000");
        type(screen, R.id.edt_server_secret, "s3cret");
        confirm(screen);
        assertEquals(null, DeviceUtils.getServerConfig().getHost());

        type(screen, R.id.edt_server_port, "9100");
        confirm(screen);
        ServerConfig config = DeviceUtils.getServerConfig();
        assertEquals("127.0.0.1", config.getHost());
        assertEquals(9100, config.getPort());
        assertEquals("s3cret", config.getSecret());
        // tcp is stored although none of the typed fields carries it.
        assertEquals("tcp", config.getProtocol());
        // The alive link is dropped at once; the app restarts it with the new server.
        assertEquals(AliveStatus.DISCONNECTED, ServiceHolder.getInstance().getStatus());

        // Reopened, the screen shows the saved server.
        LoginCloudSettingActivity again = open(LoginCloudSettingActivity.class);
        assertEquals("9100", ((EditText) again.findViewById(R.id.edt_server_port)).getText().toString());

        // Two seconds after saving, the app restarts at its launcher screen.
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // runUntil only peeks at the queue; the intent is taken here once the delayed restart has
        // queued it on the application.
        android.content.Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lantedor.android.tdxface.ui.SplashActivity", restart.getComponent().getClassName());
    }

    @Test
    public void emptyIntranetServerClearsTheSavedServerAndCallbacks() {
        // An IP and a heartbeat URL are stored first, and the screen must load the IP, so that the
        // empty entry can be seen to clear both.
        DeviceUtils.saveServerIp("127.0.0.1");
        DeviceUtils.saveHeartbeatUrl("http://127.0.0.1:9000/api/callback/heartbeat");
        LoginIntranetSettingActivity screen = open(LoginIntranetSettingActivity.class);
        assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.edt_server_ip)).getText().toString());
        type(screen, R.id.edt_server_ip, "");
        confirm(screen);
        // The cleared IP reads back as an empty string, but the heartbeat URL reads back as null.
        assertEquals("", DeviceUtils.getServerIp());
        assertEquals(null, DeviceUtils.getHeartbeatUrl());
        assertTrue(screen.isFinishing());
    }
}
