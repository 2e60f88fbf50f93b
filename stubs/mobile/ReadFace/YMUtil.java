// Stand-in for the ReadFace (YM) face SDK (mobile.ReadFace, not served by any registry; its engine is a device library):
// the SDK's log helper.
package mobile.ReadFace;

import android.util.Log;

public class YMUtil {
    public static void i(String message) {
        Log.i("YMUtil", message);
    }
}
