/*
 * Connects RecogSettingActivity to its layout. The constructor looks up eight required views and
 * assigns them to the activity's fields. It installs debounced click listeners on the distance,
 * alive, judge-times, back, confirm and cancel views, each forwarding to one activity method. The
 * three edit texts and two switches get no listener here; the activity reads their values itself.
 * unbind reverses this once: it nulls the activity fields, removes each listener and drops the
 * stored views, and a second call throws.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class RecogSettingActivity_ViewBinding implements Unbinder {
  private RecogSettingActivity target;

  /**
   * Kept only so that unbind can clear the listeners. Back, confirm and cancel have no activity
   * field, so these are their only references here.
   */
  private View distanceView;
  private View aliveRankView;
  private View strangerJudgeTimesView;
  private View backView;
  private View confirmView;
  private View cancelView;

  @UiThread
  public RecogSettingActivity_ViewBinding(RecogSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is absent or
    // the view has another type.
    target.edtScore = Utils.findRequiredViewAsType(source, R.id.edtScore, "field 'edtScore'", EditText.class);
    target.edtInterval = Utils.findRequiredViewAsType(source, R.id.edtInterval, "field 'edtInterval'", EditText.class);
    // tvDistance is both a field and a click target, so it is found once, cast and then given a
    // listener.
    view = Utils.findRequiredView(source, R.id.tvDistance, "field 'tvDistance' and method 'popDistanceWindow'");
    target.tvDistance = Utils.castView(view, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    distanceView = view;
    // A debounced listener ignores a click that follows another one before its re-enable post
    // runs, so one tap opens one popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popDistanceWindow();
      }
    });
    target.switchStranger = Utils.findRequiredViewAsType(source, R.id.switchStranger, "field 'switchStranger'", Switch.class);
    view = Utils.findRequiredView(source, R.id.tvAlive, "field 'tvAlive' and method 'popAliveWindow'");
    target.tvAlive = Utils.castView(view, R.id.tvAlive, "field 'tvAlive'", TextView.class);
    aliveRankView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popAliveWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvStrangerJudgeTimes, "field 'tvStrangerJudgeTimes' and method 'popStrangerJudgeWindow'");
    target.tvStrangerJudgeTimes = Utils.castView(view, R.id.tvStrangerJudgeTimes, "field 'tvStrangerJudgeTimes'", TextView.class);
    strangerJudgeTimesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popStrangerJudgeWindow();
      }
    });
    target.switchStrangerOpenDoor = Utils.findRequiredViewAsType(source, R.id.switchStrangerOpenDoor, "field 'switchStrangerOpenDoor'", Switch.class);
    target.edtDaysOfRecord = Utils.findRequiredViewAsType(source, R.id.edtDaysOfRecord, "field 'edtDaysOfRecord'", EditText.class);
    // ivBack, tvConfirm and tvCancel are only click targets; no activity field receives them.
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
        // Debouncing also keeps a fast double tap on confirm from running saveConfig twice.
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
    RecogSettingActivity target = this.target;
    // target is nulled before anything else, so a repeated unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtScore = null;
    target.edtInterval = null;
    target.tvDistance = null;
    target.switchStranger = null;
    target.tvAlive = null;
    target.tvStrangerJudgeTimes = null;
    target.switchStrangerOpenDoor = null;
    target.edtDaysOfRecord = null;

    // Each listener holds the activity through its captured target, and clearing the listener
    // removes that link.
    distanceView.setOnClickListener(null);
    distanceView = null;
    aliveRankView.setOnClickListener(null);
    aliveRankView = null;
    strangerJudgeTimesView.setOnClickListener(null);
    strangerJudgeTimesView = null;
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
