/*
 * Connects OtherSettingActivity to its layout. The constructor finds each required view in source
 * and stores the four widget references into the activity's fields. It also sets click listeners
 * on the three pickers and on the back, confirm and cancel views, each calling the matching
 * activity method. It keeps its own references to those six clickable views so that unbind can
 * later remove their listeners and null the activity fields. unbind may run only once.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

public class OtherSettingActivity_ViewBinding implements Unbinder {
  private OtherSettingActivity target;

  /**
   * Held only so that unbind can detach the listeners.
   */
  private View strangerLedView;
  private View wiegandTypeView;
  private View output232View;
  private View backView;
  private View confirmView;
  private View cancelView;

  @UiThread
  public OtherSettingActivity_ViewBinding(OtherSettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source or the view is not a Switch; the quoted text names
    // the field in that error.
    target.switchCloseOnlineUpgrade = Utils.findRequiredViewAsType(source, R.id.switchCloseOnlineUpgrade, "field 'switchCloseOnlineUpgrade'", Switch.class);
    // A single lookup serves both the field and the click binding, hence the combined description.
    view = Utils.findRequiredView(source, R.id.tvStrangerLed, "field 'tvStrangerLed' and method 'popStrangerLedWindow'");
    target.tvStrangerLed = Utils.castView(view, R.id.tvStrangerLed, "field 'tvStrangerLed'", TextView.class);
    strangerLedView = view;
    // The debouncing listener ignores further clicks until its re-enable post runs, so a fast
    // double tap opens one popup rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popStrangerLedWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvWiegandType, "field 'tvWiegandType' and method 'popWiegandTypeWindow'");
    target.tvWiegandType = Utils.castView(view, R.id.tvWiegandType, "field 'tvWiegandType'", TextView.class);
    wiegandTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popWiegandTypeWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOutput232, "field 'tvOutput232' and method 'popOutput232Window'");
    target.tvOutput232 = Utils.castView(view, R.id.tvOutput232, "field 'tvOutput232'", TextView.class);
    output232View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.popOutput232Window();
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
    OtherSettingActivity target = this.target;
    // Because target is cleared first, a second call throws here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchCloseOnlineUpgrade = null;
    target.tvStrangerLed = null;
    target.tvWiegandType = null;
    target.tvOutput232 = null;

    // Each anonymous listener captures the activity as target, so removing the listener drops that
    // reference.
    strangerLedView.setOnClickListener(null);
    strangerLedView = null;
    wiegandTypeView.setOnClickListener(null);
    wiegandTypeView = null;
    output232View.setOnClickListener(null);
    output232View = null;
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
