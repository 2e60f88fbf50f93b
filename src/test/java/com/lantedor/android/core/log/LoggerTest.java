package com.lantedor.android.core.log;

import static org.junit.Assert.assertTrue;

import com.lantedor.android.core.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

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

    String text = new String(FileUtils.readBytes(new File(tmp.getRoot(), "new_log.txt")), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("APP") && text.contains("door opened for p1"));
  }
}
