// Stand-in for the ReadFace (YM) SDK's log helper (mobile.ReadFace, not served by any registry):
// an info line in the Android log.
package mobile.ReadFace;

import android.util.Log;

public class YMUtil {
    public static void i(String msg) {
        Log.i("YMUtil", msg);
    }
}
