/*
 * Checks that Logger, set up with init, setFileOnly(false) and enableFileLog pointing at a
 * temporary folder, writes tagged, formatted lines to new_log.txt in that folder. It also checks
 * that a log file already over size gets replaced by a small fresh one. Each test repeats the
 * three setup calls in the same order before logging.
 */
package com.lantedor.android.core.log;

import static com.lantedor.android.tdxface.ui.Taps.runUntil;
import static org.junit.Assert.assertTrue;

import com.lantedor.android.core.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void logLineReachesTheLogFile() {
    // The same setup as App.initLogger.
    Logger.init("tdxface");
    Logger.setFileOnly(false);
    Logger.enableFileLog(true, tmp.getRoot().getPath());
    Logger.withTag("APP").log("door opened for %s", "p1");

    // The file is read straight after log returns, with no wait, so the first line must already be
    // on disk by then.
    String text = new String(FileUtils.readBytes(new File(tmp.getRoot(), "new_log.txt")), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("APP") && text.contains("door opened for p1"));
  }

  @Test
  public void oversizedLogIsRotatedAndLaterLinesAreKept() throws Exception {
    Logger.init("tdxface");
    Logger.setFileOnly(false);
    Logger.enableFileLog(true, tmp.getRoot().getPath());
    File log = new File(tmp.getRoot(), "new_log.txt");
    // 3 * 1024 * 1024 = 3,145,728 zero bytes, so the existing file starts far above the 1024-byte
    // bound the test accepts afterwards.
    Files.write(log.toPath(), new byte[3 * 1024 * 1024]);
    // The first line starts the rotation and is dropped; lines after it land in a fresh file.
    runUntil(() -> {
      Logger.withTag("APP").log("door opened for %s", "p2");
      return log.length() > 0 && log.length() < 1024;
    });
    // The message carries the size, so a failed wait shows how large the file stayed.
    assertTrue("new_log.txt has " + log.length() + " bytes", log.length() > 0 && log.length() < 1024);
    String text = new String(FileUtils.readBytes(log), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("door opened for p2"));
  }
}
