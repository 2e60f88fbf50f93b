package android.app.smdt;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the SMDT ROM's logcat saver (vendor framework, not served by any registry):
 * setupTimer starts saving the system log to a file in the given folder.
 */
public class SystemLogcat {

    public void setupTimer(String logcatPath) {
        new File(logcatPath).mkdirs();
        try {
            Runtime.getRuntime().exec(new String[]{"logcat", "-f", new File(logcatPath, "logcat.txt").getPath()});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
