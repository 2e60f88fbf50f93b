/*
 * Starts SplashActivity with external storage mounted but no licence set up. It waits until the
 * activity finishes, then checks that its custom toast begins with the network-auth-failed text
 * and that no other activity was started.
 */
package com.lantedor.android.tdxface.ui;

import android.os.Environment;
import android.widget.TextView;

import com.lantedor.android.tdxface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutALicenceTheSplashRefusesAndEnds() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runUntil(splash::isFinishing);

        assertTrue(splash.isFinishing());
        // The toast uses a custom view, so its text is read from cus_toast_text rather than from
        // ShadowToast's plain text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.cus_toast_text);
        assertTrue(toast.getText().toString().startsWith(splash.getString(R.string.activity_splash_network_auth_failed)));
        // Null here means the splash ended without opening a next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
