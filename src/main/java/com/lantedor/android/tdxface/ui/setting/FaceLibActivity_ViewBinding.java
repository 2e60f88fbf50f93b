package com.lantedor.android.tdxface.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

/**
 * Connects FaceLibActivity's annotated fields and click handlers to the views in its layout. The
 * constructor looks up the list view and the face-input text view as required views. It sets
 * debouncing click listeners that call inputFace() on that text view and back() on the back image.
 * The two view fields keep those views so unbind() can later remove their listeners. unbind()
 * clears the target, nulls both activity fields and detaches both listeners; calling it a second
 * time throws IllegalStateException.
 */
public class FaceLibActivity_ViewBinding implements Unbinder {
    private FaceLibActivity target;

    private View view2131296645;
    private View view2131296432;

    @UiThread
    public FaceLibActivity_ViewBinding(final FaceLibActivity target, View source) {
        this.target = target;

        View view;
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lvFaceLibList, "field 'mListView'", ListView.class);
        view = Utils.findRequiredView(source, R.id.tvFaceInput, "field 'mTvFaceInput' and method 'inputFace'");
        target.mTvFaceInput = Utils.castView(view, R.id.tvFaceInput, "field 'mTvFaceInput'", TextView.class);
        view2131296645 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.inputFace();
            }
        });
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'back'");
        view2131296432 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        FaceLibActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mTvFaceInput = null;

        view2131296645.setOnClickListener(null);
        view2131296645 = null;
        view2131296432.setOnClickListener(null);
        view2131296432 = null;
    }
}
