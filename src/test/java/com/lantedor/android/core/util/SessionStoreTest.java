/*
 * Checks the two ways SessionStore drops entries. An entry put with a lifetime in seconds vanishes
 * once the main looper's clock passes it, while an entry put without one stays, and a full store
 * drops its least recently read entry.
 */
package com.lantedor.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionStoreTest {

  @Test
  public void timedEntryExpiresAndPlainEntryStays() {
    SessionStore store = SessionStore.getInstance("test", 10);
    store.put("sessionKey", "abc", 1800);
    store.put("plain", "v");
    // Robolectric's clock moves only through idleFor: 1799 s is one second short of the 1800 s
    // lifetime, and the next idleFor reaches exactly 1800 s, when the entry must already be gone.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1799));
    assertEquals("abc", store.get("sessionKey"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertNull(store.get("sessionKey"));
    assertEquals("v", store.get("plain"));
  }

  @Test
  public void leastRecentlyUsedEntryGoesWhenFull() {
    SessionStore store = SessionStore.getInstance(2);
    store.put("a", 1);
    store.put("b", 2);
    // Reading a makes b the least recently used, so putting c into the two-entry store evicts b,
    // not a.
    store.get("a");
    store.put("c", 3);
    assertNull(store.get("b"));
    assertEquals(1, store.get("a"));
    assertEquals(3, store.get("c"));
  }
}
