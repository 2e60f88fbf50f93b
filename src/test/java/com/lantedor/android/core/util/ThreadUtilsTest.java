/*
 * Checks ThreadUtils.executeDelayed: after the given delay doInBackground runs, and its result is
 * handed to onSuccess, which only runs when the main looper is idled. The latch, the result and
 * the thread seen by onSuccess are shared with the callback through concurrent holders.
 */
package com.lantedor.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadUtilsTest {

  @Test
  public void delayedTaskRunsInBackgroundThenDeliversOnMainThread() throws Exception {
    final CountDownLatch ran = new CountDownLatch(1);
    final AtomicReference<String> result = new AtomicReference<>();
    final AtomicReference<Thread> resultThread = new AtomicReference<>();
    long start = System.nanoTime();
    ThreadUtils.executeDelayed(new ThreadUtils.Callback2<String>() {
      @Override
      public String doInBackground() {
        ran.countDown();
        return "ok";
      }

      @Override
      public void onSuccess(String r) {
        result.set(r);
        resultThread.set(Thread.currentThread());
      }
    }, 200, TimeUnit.MILLISECONDS);

    assertEquals(true, ran.await(5, TimeUnit.SECONDS));
    long waited = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    // Time is measured after the latch fires, so waited covers the delay plus doInBackground; at
    // least 200 ms shows the 200 ms delay was kept.
    assertEquals(true, waited >= 200);
    // onSuccess is posted to the main looper, which runs it only when idled.
    for (int i = 0; i < 100 && result.get() == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("ok", result.get());
    // onSuccess must have run on the main looper's thread, not the one that ran doInBackground.
    assertEquals(Looper.getMainLooper().getThread(), resultThread.get());
  }
}
