/*
 * Shows messages in one shared, centred Toast with a custom layout. The public calls may come from
 * any thread. They drop empty messages and post the work to the main looper, where showToast
 * reuses the single Toast and sets a freshly inflated view on it each time.
 */
package com.lantedor.android.tdxface.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lantedor.android.tdxface.R;

public class ToastUtils {
    /**
     * Created once from the application context and reused, so its gravity is set only at
     * creation.
     */
    private static Toast toast;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean pending;

    public static void show(final Context context, final CharSequence msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Posting defers the toast even when already on the main thread.
        mainHandler.post(() -> showToast(context, msg, duration));
    }

    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * The string is resolved on the calling thread before posting, so the context must be non-null
     * here.
     */
    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }


    private static void showToast(Context context, CharSequence msg, int duration) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (toast == null) {
            toast = new Toast(appContext);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        View view = LayoutInflater.from(appContext).inflate(R.layout.custom_toast, null);
        TextView textView = view.findViewById(R.id.cus_toast_text);
        // Plain Strings are parsed as HTML, so tags such as <b> render and a literal < needs
        // escaping. Other CharSequences, such as Spanned text, are shown as given.
        if (msg instanceof String) {
            textView.setText(Html.fromHtml((String) msg));
        } else {
            textView.setText(msg);
        }
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
