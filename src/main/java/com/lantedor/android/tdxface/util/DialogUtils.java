/*
 * Builds the app's custom dialogs: a loading dialog with an animated image and a message, and a
 * helper that centres an AlertDialog window and sets its size.
 */
package com.lantedor.android.tdxface.util;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantedor.android.tdxface.R;

public class DialogUtils {

    /**
     * The animation starts on the image before the dialog exists, so it is already running when
     * shown. The content is the dialog_view layout from the inflated view, sized to wrap its
     * content in the loading_dialog style. The caller must show the returned dialog.
     */
    public static Dialog createProgressDialog(Context context, String msg, boolean cancelable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_progress, null);
        LinearLayout layout = view.findViewById(R.id.dialog_view);
        ImageView avLoadingIndicatorView = view.findViewById(R.id.img);
        TextView tipTextView = view.findViewById(R.id.tipTextView);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_loding);
        avLoadingIndicatorView.startAnimation(animation);
        tipTextView.setText(msg);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(cancelable);
        dialog.setContentView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }


    /**
     * A width or height of zero or less becomes WRAP_CONTENT, so (600, 0) gives a window 600
     * pixels wide with wrapped height. getWindow() is used unchecked, so the dialog must already
     * have a window.
     */
    public static void setDialogSize(AlertDialog dialog, int width, int height) {
        // 设置背景透明
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }
}
