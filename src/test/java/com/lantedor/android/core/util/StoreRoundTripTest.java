/*
 * Round-trips values through GsonSpUtils preferences and DiskCache. Preference values come back
 * typed after the default passed to getObject, and maps can be read, changed and written back.
 * DiskCache objects survive across separately created instances until removed.
 */
package com.lantedor.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreRoundTripTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void preferencesReadBackAsTheTypeOfTheDefault() {
    GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
    // With nothing stored yet, getObject returns the default 0L.
    assertEquals(0L, (long) GsonSpUtils.getObject("_reboot_time", 0L));
    GsonSpUtils.putObject("_reboot_time", 1700000000123L);
    // HeartbeatService casts the value to long: it must come back as a Long, not a Double.
    assertEquals(1700000000123L, (long) GsonSpUtils.getObject("_reboot_time", 0L));
    GsonSpUtils.putObject("sp_server_ip", "127.0.0.1");
    assertEquals("127.0.0.1", GsonSpUtils.getObject("sp_server_ip", ""));

    // The map is filled and written back, so getMap has to hand out a writable map.
    Map<String, String> map = GsonSpUtils.getMap("custom.setting.key", String.class);
    map.put("ui", "2");
    GsonSpUtils.putMap("custom.setting.key", map);
    assertEquals("2", GsonSpUtils.getMap("custom.setting.key", String.class).get("ui"));
  }

  @Test
  public void diskCacheKeepsObjectsAcrossInstances() {
    String dir = tmp.getRoot().getPath() + "/oc";
    ArrayList<String> value = new ArrayList<>();
    value.add("secret");
    // Every call makes a new DiskCache on the same directory, so the value can only come back
    // through what was written there.
    DiskCache.create(dir).put("d_device_key", value);
    assertEquals(value, DiskCache.create(dir).getObject("d_device_key"));
    DiskCache.create(dir).remove("d_device_key");
    assertNull(DiskCache.create(dir).getObject("d_device_key"));
  }
}
