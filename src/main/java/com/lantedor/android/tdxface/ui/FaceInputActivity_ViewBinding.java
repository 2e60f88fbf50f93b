/*
 * Wires FaceInputActivity to its layout: the constructor finds each required view by id, stores it
 * in the activity's fields, and attaches click listeners that call delete, collect, save and
 * cancel. unbind reverses this. It sets those fields and listeners back to null, and a second call
 * throws IllegalStateException. The four button views are kept here only so their listeners can be
 * removed later.
 */
package com.lantedor.android.tdxface.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class FaceInputActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which also marks the bindings as already cleared.
     */
    private FaceInputActivity target;

    /**
     * Held only so unbind can detach the listener.
     */
    private View deleteButtonView;
    private View collectButtonView;
    private View saveButtonView;
    private View cancelButtonView;

    @UiThread
    public FaceInputActivity_ViewBinding(FaceInputActivity target, View view) {
        this.target = target;

        // The quoted text names the field in the error raised when the view is missing or has
        // another type.
        target.mRlCamera = Utils.findRequiredViewAsType(view, R.id.rl_camera, "field 'mRlCamera'", RelativeLayout.class);
        target.mImgSnapshoot = Utils.findRequiredViewAsType(view, R.id.img_snapshoot, "field 'mImgSnapshoot'", ImageView.class);
        target.mEdtPersonId = Utils.findRequiredViewAsType(view, R.id.edt_face_input_person_id, "field 'mEdtPersonId'", EditText.class);
        target.mEdtPersonName = Utils.findRequiredViewAsType(view, R.id.edt_face_input_person_name, "field 'mEdtPersonName'", EditText.class);
        target.mEdtIdCard = Utils.findRequiredViewAsType(view, R.id.edt_face_input_id_card, "field 'mEdtIdCard'", EditText.class);
        // The delete and collect buttons are both fields and click targets, so each is found once
        // and then cast for the field.
        View deleteButton = Utils.findRequiredView(view, R.id.btn_face_input_delete, "field 'mBtnDelete' and method 'delete'");
        target.mBtnDelete = Utils.castView(deleteButton, R.id.btn_face_input_delete, "field 'mBtnDelete'", Button.class);
        deleteButtonView = deleteButton;
        // DebouncingOnClickListener drops clicks that come right after one it has just passed on,
        // so a double tap runs delete once.
        deleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delete();
            }
        });
        View collectButton = Utils.findRequiredView(view, R.id.btn_face_collect, "field 'mBtnFaceCollect' and method 'collect'");
        target.mBtnFaceCollect = Utils.castView(collectButton, R.id.btn_face_collect, "field 'mBtnFaceCollect'", Button.class);
        collectButtonView = collectButton;
        collectButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.collect();
            }
        });
        // Save and cancel have handlers but no field, so no cast is needed.
        View saveButton = Utils.findRequiredView(view, R.id.btn_face_input_save, "method 'save'");
        saveButtonView = saveButton;
        saveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.save();
            }
        });
        View cancelButton = Utils.findRequiredView(view, R.id.btn_face_input_cancel, "method 'cancel'");
        cancelButtonView = cancelButton;
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // this.target is cleared before the work starts, so a repeated call fails at the null
        // check.
        FaceInputActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRlCamera = null;
        target.mImgSnapshoot = null;
        target.mEdtPersonId = null;
        target.mEdtPersonName = null;
        target.mEdtIdCard = null;
        target.mBtnDelete = null;
        target.mBtnFaceCollect = null;

        // The listeners hold the activity through target, so removing them lets it be freed.
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
        collectButtonView.setOnClickListener(null);
        collectButtonView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
