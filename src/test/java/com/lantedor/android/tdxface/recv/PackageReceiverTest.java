/*
 * Sends a boot-completed broadcast to the application and checks that the next activity it started
 * is SplashActivity.
 */
package com.lantedor.android.tdxface.recv;

import android.app.Application;
import android.content.Intent;

import com.lantedor.android.tdxface.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    @Test
    public void bootBroadcastStartsTheSplashScreen() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so it must be idled before any
        // activity start is recorded.
        shadowOf(getMainLooper()).idle();

        // This is null if nothing was started, and the assertion below would then fail with a
        // NullPointerException.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }
}
