/*
 * Shows a centred toast with a custom layout: showToast drops empty text and posts the work to the
 * main thread, where displayToast reuses one shared Toast, inflates a fresh view and sets the
 * text.
 */
package com.lantedor.android.tdxface.ui.v2;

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

public class CustomToast {

    private static Toast toast = null;
    private static boolean toastShowing= false;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, final CharSequence text, final int duration) {

        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Posting to the main looper lets callers on any thread use this; the context and text are
        // held until the posted task runs.
        mainHandler.post(() -> displayToast(context, text, duration));
    }

    private static void displayToast(Context context, final CharSequence text, final int duration) {
        if (context == null) {
            return;
        }
        Context ctx = context.getApplicationContext();
        // One static Toast is created lazily from the application context and reused, so each
        // later call replaces its view and duration.
        if (toast == null) {
            toast = new Toast(ctx);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        // inflate the layout
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.custom_toast2, null);

        // set the text in the view
        TextView tv = view.findViewById(R.id.cus_toast_text);

        // 带html格式化
        tv.setText(text instanceof String ? Html.fromHtml((String)text) : text);

        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
