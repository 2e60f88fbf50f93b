package android.app.smdt;

/**
 * Stand-in for the SMDT ROM's logcat file manager (vendor framework, not served by any registry):
 * the single instance SmdtManager hands out.
 */
public class LogcatFileManager {
    private static final LogcatFileManager INSTANCE = new LogcatFileManager();

    public static LogcatFileManager getInstance() {
        return INSTANCE;
    }
}
