/*
 * Connects the view fields of SplashActivity to views in a layout and clears them again. The
 * constructor looks up each view by id in the source view, and unbind sets every field back to
 * null.
 */
package com.lantedor.android.tdxface.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        // Each lookup is required and typed, and the description string names the field in the
        // error raised when the view is missing or has another type.
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
        target.mTvSN = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'mTvSN'", TextView.class);
        target.mImgCompanyLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mImgCompanyLogo'", ImageView.class);
        target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
        target.mLlAlgorithm = Utils.findRequiredViewAsType(source, R.id.ll_splash_algorithm, "field 'mLlAlgorithm'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity target = this.target;
        // A second unbind is rejected, because the first call already cleared the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvVersion = null;
        target.mTvSN = null;
        target.mImgCompanyLogo = null;
        target.mTvCompanyName = null;
        target.mLlAlgorithm = null;
    }
}
