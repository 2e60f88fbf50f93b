/*
 * Wires the ten clickable views of the app settings screen to AppSettingActivity's handler methods
 * and can later undo that wiring. The constructor looks up each view in the given root, keeps a
 * reference to it and installs a listener that forwards to one target method. unbind reverses each
 * of these steps. The binding must be built on the UI thread and unbound at most once.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class AppSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared in unbind; a null value marks the binding as already
     * released.
     */
    private AppSettingActivity target;

    /**
     * There is one field per wired view, kept only so unbind can detach its listener. The activity
     * itself receives no view references because it declares no bound fields.
     */
    private View callbackView;
    private View deviceView;
    private View displayView;
    private View identifyModelView;
    private View initView;
    private View maskView;
    private View otherView;
    private View recogView;
    private View temperatureView;
    private View backView;

    @UiThread
    public AppSettingActivity_ViewBinding(AppSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from the layout, and the description
        // string naming the method goes into the error message. Every row id must therefore exist
        // in the activity's content view.
        view = Utils.findRequiredView(source, R.id.rlAppRecognition, "method 'jumpToRecogSetting'");
        recogView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending in the same frame, so a double tap opens one screen rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToRecogSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppIdentifyModel, "method 'jumpToIdentifyModelSetting'");
        identifyModelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToIdentifyModelSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppDevice, "method 'jumpToDeviceSetting'");
        deviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToDeviceSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppTemperature, "method 'jumpToTemperatureSetting'");
        temperatureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToTemperatureSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppMask, "method 'jumpToMaskSetting'");
        maskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToMaskSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppDisplay, "method 'jumpToDisplaySetting'");
        displayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToDisplaySetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppCallback, "method 'jumpToCallbackSetting'");
        callbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToCallbackSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.rlAppOther, "method 'jumpToOtherSetting'");
        otherView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.jumpToOtherSetting();
            }
        });
        // The reset row forwards only to initApp, which shows the confirmation dialog; this click
        // alone does not reset anything.
        view = Utils.findRequiredView(source, R.id.rlAppInit, "method 'initApp'");
        initView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.initApp();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second call throws instead of silently doing nothing, so the owner has to call unbind
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each listener is removed before its reference is dropped, so the view no longer holds an
        // anonymous listener that points back at the activity.
        recogView.setOnClickListener(null);
        recogView = null;
        identifyModelView.setOnClickListener(null);
        identifyModelView = null;
        deviceView.setOnClickListener(null);
        deviceView = null;
        temperatureView.setOnClickListener(null);
        temperatureView = null;
        maskView.setOnClickListener(null);
        maskView = null;
        displayView.setOnClickListener(null);
        displayView = null;
        callbackView.setOnClickListener(null);
        callbackView = null;
        otherView.setOnClickListener(null);
        otherView = null;
        initView.setOnClickListener(null);
        initView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
