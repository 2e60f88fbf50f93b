/*
 * Gives subclass activities one lazily created progress dialog. The show methods create it on
 * first use and display it. updateTipText changes its tip text on the UI thread. dismissLoading
 * closes it and drops it, so the next show builds a new one.
 */
package com.lantedor.android.tdxface.ui;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.util.DialogUtils;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Dialog loadingDialog;

    /**
     * The message and show arguments are used only when the dialog is created; an existing dialog
     * keeps its earlier text.
     */
    public void showLoadingDialog(String message, boolean show) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(this, message, show);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoadingMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(this, message, false);
        }
        loadingDialog.show();
    }

    public void updateTipText(String tip) {
        if (loadingDialog != null) {
            final TextView tipTextView = (TextView) loadingDialog.findViewById(R.id.tipTextView);
            if (tipTextView != null) {
                this.runOnUiThread(() -> setTipText(tipTextView, tip));
            }
        }
    }

    private static void setTipText(TextView tipTextView, final String tip) {
        tipTextView.setText(tip);
    }

}
