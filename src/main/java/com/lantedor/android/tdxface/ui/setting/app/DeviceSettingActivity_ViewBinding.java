/*
 * Binds DeviceSettingActivity's company name field and logo view and connects its five buttons to
 * the matching activity methods. The constructor looks up each view by id and attaches a debounced
 * listener. unbind clears the activity's fields and detaches every listener, and it may run only
 * once.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class DeviceSettingActivity_ViewBinding implements Unbinder {
    private DeviceSettingActivity target;

    /**
     * These button views are kept only so unbind can remove the listeners set on them.
     */
    private View clearLogoView;
    private View selectLogoView;
    private View confirmView;
    private View cancelView;
    private View backView;

    @UiThread
    public DeviceSettingActivity_ViewBinding(DeviceSettingActivity target, View source) {
        this.target = target;

        // A missing id, or a view that is not an EditText or ImageView, makes binding fail at once
        // with the quoted field name in the message.
        target.edtCompanyName = 
            Utils.findRequiredViewAsType(source, R.id.edtCompanyName, "field 'edtCompanyName'", EditText.class);
        target.ivCompanyLogo = 
            Utils.findRequiredViewAsType(source, R.id.ivCompanyLogo, "field 'ivCompanyLogo'", ImageView.class);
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
        // Picking and clearing the logo are separate buttons, and neither changes the stored
        // config until confirm calls saveConfig.
        view = Utils.findRequiredView(source, R.id.tvSelectLogo, "method 'selectLogo'");
        selectLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectLogo();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvClearLogo, "method 'clearLogo'");
        clearLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearLogo();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceSettingActivity target = this.target;
        // Repeated unbind throws, so the owner must call it exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so any later use of them in the activity
        // throws a NullPointerException.
        target.edtCompanyName = null;
        target.ivCompanyLogo = null;

        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        selectLogoView.setOnClickListener(null);
        selectLogoView = null;
        clearLogoView.setOnClickListener(null);
        clearLogoView = null;
    }
}
