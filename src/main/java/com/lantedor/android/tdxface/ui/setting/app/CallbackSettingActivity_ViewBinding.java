/*
 * Connects CallbackSettingActivity's five form fields and three buttons to the views in its layout
 * and can release them again. The constructor assigns each field from a required view of the
 * stated type, then attaches debounced listeners for back, confirm and cancel. unbind clears both
 * the fields and the listeners.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class CallbackSettingActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is also the guard that makes a second unbind call throw.
     */
    private CallbackSettingActivity target;

    private View confirmView;
    private View cancelView;
    private View backView;

    @UiThread
    public CallbackSettingActivity_ViewBinding(CallbackSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType both requires the id to exist and casts the view. A layout that
        // uses a different widget type for these ids therefore fails here at bind time rather than
        // later.
        target.switchUploadBase64 = 
            Utils.findRequiredViewAsType(source, R.id.switchUploadBase64, "field 'switchUploadBase64'", Switch.class);
        target.switchCloseStrangerUpload = 
            Utils.findRequiredViewAsType(source, R.id.switchCloseStrangerReport, "field 'switchCloseStrangerUpload'", Switch.class);
        target.edtIdentifyCallback = 
            Utils.findRequiredViewAsType(source, R.id.edtIdentifyCallback, "field 'edtIdentifyCallback'", EditText.class);
        target.edtHeartbeatUrl = 
            Utils.findRequiredViewAsType(source, R.id.edtHeartbeatUrl, "field 'edtHeartbeatUrl'", EditText.class);
        target.edtImageRegUrl = 
            Utils.findRequiredViewAsType(source, R.id.edtImageRegUrl, "field 'edtImageRegUrl'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'saveConfig'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.saveConfig();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local before the field is cleared, so its bound fields can
        // still be nulled below.
        CallbackSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields means code that touches them after unbind gets a
        // NullPointerException instead of a detached view.
        target.switchUploadBase64 = null;
        target.switchCloseStrangerUpload = null;
        target.edtIdentifyCallback = null;
        target.edtHeartbeatUrl = null;
        target.edtImageRegUrl = null;

        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
