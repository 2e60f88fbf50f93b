/*
 * Pins small helper rules: DateUtils parsing, formatting and day spans, InputValidator's IP, URL,
 * address and port checks, the blank-versus-empty split in StringUtils2, UriUtils' resource URIs
 * and their reverse, and Md5Util's output format.
 */
package com.lantedor.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilRulesTest {

  @Test
  public void snapshotFolderAgeIsCountedInWholeDays() {
    SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    // The two parsed times are two and a half days apart and the unit is 86,400,000 ms, one day;
    // the result 2 shows the half day is dropped.
    assertEquals(2, DateUtils.getTimeSpan(DateUtils.parse("20240103 12:00:00", new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault())),
        DateUtils.parse("20240101", day), 86400000));
    assertNull(DateUtils.parse("not-a-date", day));
    // format followed by parseToMillis must give back the exact milliseconds, so the default
    // pattern keeps seconds.
    assertEquals(DateUtils.parse("2024-01-02 03:04:05").getTime(), (long) DateUtils.parseToMillis(DateUtils.format(DateUtils.parse("2024-01-02 03:04:05"))));
  }

  @Test
  public void inputChecks() {
    assertTrue(InputValidator.isIp("192.168.1.254"));
    // 256 is one past the largest octet, so it fails.
    assertFalse(InputValidator.isIp("192.168.1.256"));
    assertTrue(InputValidator.isUrl("http://127.0.0.1:8080/record/identify"));
    assertFalse(InputValidator.isUrl("ftp://host/x"));
    assertTrue(InputValidator.isValidAddress("platform.example.com"));
    assertFalse(InputValidator.isValidPort("70000"));
    // Whitespace counts as blank but not as empty.
    assertTrue(StringUtils2.isBlank("  ") && !StringUtils2.isEmpty("  "));
  }

  @Test
  public void soundUriCarriesItsResourceIdBack() {
    Uri uri = UriUtils.resourceUri("2131755008");
    assertEquals("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/2131755008", uri.toString());
    assertEquals(2131755008, UriUtils.getRawResId(uri));
    // A URI that is not an android.resource one yields -1.
    assertEquals(-1, UriUtils.getRawResId(Uri.parse("file:///sdcard/a.mp3")));
    // The expected digest is written in upper-case hex.
    assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Md5Util.md5("123456"));
  }
}
