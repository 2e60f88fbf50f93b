/*
 * Checks NetworkUtils2.isNetworkAvailable against Robolectric's connectivity service: true with
 * the default active network, false once the active network info is cleared, and false for a null
 * context rather than an exception.
 */
package com.lantedor.android.core.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkUtils2Test {

  @Test
  public void networkIsAvailableOnlyWithAnActiveNetwork() {
    Context ctx = RuntimeEnvironment.getApplication();
    assertTrue(NetworkUtils2.isNetworkAvailable(ctx));
    // Clearing the shadow's active network info is the only change between the first two asserts.
    shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertFalse(NetworkUtils2.isNetworkAvailable(ctx));
    assertFalse(NetworkUtils2.isNetworkAvailable(null));
  }
}
