/*
 * Binds views from the activity's layout into MainActivity's fields and connects six clickable
 * views to its handler methods. The constructor looks up each view by resource id inside the given
 * source view, checks it against the field's type, and for the clickable ones attaches a
 * debouncing listener that calls back into the captured target. The binding keeps its own
 * references to those six views so that unbind can detach their listeners later. unbind may run
 * once; afterwards the target's bound fields are null and the views no longer call into the
 * activity.
 */
package com.lantedor.android.tdxface.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lantedor.android.tdxface.R;

/**
 * Implements ButterKnife's Unbinder contract: construction performs all lookups and listener
 * wiring in one pass, and unbind reverses both. The object holds the activity from construction
 * until unbind, so it should be unbound before the activity's views are discarded.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and also serves as the flag that tells unbind whether
   * bindings were already cleared.
   */
  private MainActivity target;

  /**
   * This and the next five fields hold the views that received click listeners. Only the logo and
   * screensaver views are also stored in target fields, and four of the six (settings button,
   * save, cancel, debug close) are stored nowhere else. unbind therefore relies on these
   * references to reach every listener.
   */
  private View logoView;

  private View screenSaverView;

  private View topSettingView;

  private View saveSettingView;

  private View cancelSettingView;

  private View closeDebugView;

  /**
   * Every lookup here is required: if source lacks any of the ids, or a view is not of the
   * expected class, ButterKnife throws and the activity is left partly bound. The layout must
   * therefore contain all ids listed below, with matching widget types.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Scratch variable, reused for each view that needs both a field and a click listener, or a
    // listener alone. It is overwritten before each use, so its value between blocks means
    // nothing.
    View view;
    // The quoted description is only used in ButterKnife's error message when the lookup or cast
    // fails, naming the field that could not be bound.
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mTvIp = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'mTvIp'", TextView.class);
    target.mTvSN = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'mTvSN'", TextView.class);
    target.mTvPersonCount = Utils.findRequiredViewAsType(source, R.id.tv_person_count, "field 'mTvPersonCount'", TextView.class);
    target.mTvFeatureCount = Utils.findRequiredViewAsType(source, R.id.tv_feature_count, "field 'mTvFeatureCount'", TextView.class);
    target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
    // A single untyped lookup serves two uses: castView assigns the typed field, and the same View
    // object gets the click listener. The description names both the field and the method, so a
    // failure message points at both.
    view = Utils.findRequiredView(source, R.id.iv_company_logo, "field 'mIvCompanyLogo' and method 'clickLogo'");
    target.mIvCompanyLogo = Utils.castView(view, R.id.iv_company_logo, "field 'mIvCompanyLogo'", ImageView.class);
    // Stored so unbind can clear the listener without going through target.mIvCompanyLogo, which
    // unbind has already set to null by then.
    logoView = view;
    // The anonymous listener captures the final constructor parameter target, not this.target. It
    // keeps calling the activity until it is removed from the view, which is why unbind detaches
    // it explicitly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLogo();
      }
    });
    target.mIvNetworkType = Utils.findRequiredViewAsType(source, R.id.iv_network_type, "field 'mIvNetworkType'", ImageView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mIvScreenSaver = Utils.findRequiredViewAsType(source, R.id.iv_screensaver, "field 'mIvScreenSaver'", ImageView.class);
    target.mTvChannel = Utils.findRequiredViewAsType(source, R.id.tv_channel, "field 'mTvChannel'", TextView.class);
    target.mTvCompareSN = Utils.findRequiredViewAsType(source, R.id.tv_compare_sn, "field 'mTvCompareSN'", TextView.class);
    target.mIvCompareCompanyLogo = Utils.findRequiredViewAsType(source, R.id.iv_compare_company_logo, "field 'mIvCompareCompanyLogo'", ImageView.class);
    target.mTvUserNameTitle = Utils.findRequiredViewAsType(source, R.id.tv_user_name_title, "field 'mTvUserNameTitle'", TextView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mIvUserImage = Utils.findRequiredViewAsType(source, R.id.iv_user_image, "field 'mIvUserImage'", ImageView.class);
    target.mBtnDetectResult = Utils.findRequiredViewAsType(source, R.id.btn_detect_result, "field 'mBtnDetectResult'", Button.class);
    target.mTvStranger = Utils.findRequiredViewAsType(source, R.id.tv_stranger, "field 'mTvStranger'", TextView.class);
    target.mTvStrangerTitle = Utils.findRequiredViewAsType(source, R.id.tv_stranger_title, "field 'mTvStrangerTitle'", TextView.class);
    target.mTvUserNameNoPermission = Utils.findRequiredViewAsType(source, R.id.tv_user_name_no_permission, "field 'mTvUserNameNoPermission'", TextView.class);
    target.mTvUserNameNoPermissionTitle = Utils.findRequiredViewAsType(source, R.id.tv_user_name_no_permission_title, "field 'mTvUserNameNoPermissionTitle'", TextView.class);
    target.mIvUserImageNoPermission = Utils.findRequiredViewAsType(source, R.id.iv_user_image_no_permission, "field 'mIvUserImageNoPermission'", ImageView.class);
    target.mTvTakingTip = Utils.findRequiredViewAsType(source, R.id.tv_taking_tip, "field 'mTvTakingTip'", TextView.class);
    // The progress ring comes from an external circle-progress library, so the layout element with
    // this id must be that exact class (or a subclass) or the cast fails at bind time.
    target.mCircleProgress = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'mCircleProgress'", CircleProgressView.class);
    target.mImgCountdown = Utils.findRequiredViewAsType(source, R.id.img_countdown, "field 'mImgCountdown'", ImageView.class);
    target.mTvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'mTvCountdown'", TextView.class);
    target.mImgDial = Utils.findRequiredViewAsType(source, R.id.img_dial, "field 'mImgDial'", ImageView.class);
    target.mImgTakePhotoBg = Utils.findRequiredViewAsType(source, R.id.img_take_photo_bg, "field 'mImgTakePhotoBg'", ImageView.class);
    target.mRlCamera = Utils.findRequiredViewAsType(source, R.id.rl_camera, "field 'mRlCamera'", RelativeLayout.class);
    target.mRlDetecting = Utils.findRequiredViewAsType(source, R.id.rl_detecting, "field 'mRlDetecting'", RelativeLayout.class);
    target.mRlDetectingBg = Utils.findRequiredViewAsType(source, R.id.rl_detecting_bg, "field 'mRlDetectingBg'", RelativeLayout.class);
    // This field and the three result containers after it are all checked as RelativeLayout, so
    // changing their layout elements to another container type requires changing these class
    // arguments too.
    target.mLlDetectResult = Utils.findRequiredViewAsType(source, R.id.ll_detect_result, "field 'mLlDetectResult'", RelativeLayout.class);
    target.mLlDetectResultSuccess = Utils.findRequiredViewAsType(source, R.id.rl_detect_result_success, "field 'mLlDetectResultSuccess'", RelativeLayout.class);
    target.mLlDetectResultFailure = Utils.findRequiredViewAsType(source, R.id.rl_detect_result_failure, "field 'mLlDetectResultFailure'", RelativeLayout.class);
    target.mLlDetectResultNoPermission = Utils.findRequiredViewAsType(source, R.id.rl_detect_result_no_permission, "field 'mLlDetectResultNoPermission'", RelativeLayout.class);
    target.mRlTakingPhoto = Utils.findRequiredViewAsType(source, R.id.rl_taking_photo, "field 'mRlTakingPhoto'", RelativeLayout.class);
    target.mRlTakePhotoGuide = Utils.findRequiredViewAsType(source, R.id.rl_takephoto_guide, "field 'mRlTakePhotoGuide'", RelativeLayout.class);
    target.mRlDetectingGuide = Utils.findRequiredViewAsType(source, R.id.rl_detecting_guide, "field 'mRlDetectingGuide'", RelativeLayout.class);
    // The screensaver container is both a bound field and a click target. A tap anywhere on it
    // that is not consumed by a child view reaches stopScreenSaver.
    view = Utils.findRequiredView(source, R.id.rl_screensaver, "field 'mRlScreenSaver' and method 'stopScreenSaver'");
    target.mRlScreenSaver = Utils.castView(view, R.id.rl_screensaver, "field 'mRlScreenSaver'", RelativeLayout.class);
    screenSaverView = view;
    // Debouncing means a second tap arriving before the first click has been fully handled on the
    // main thread is dropped, so stopScreenSaver is not called twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopScreenSaver();
      }
    });
    target.mTvScreenSaverTime = Utils.findRequiredViewAsType(source, R.id.tv_screensaver_time, "field 'mTvScreenSaverTime'", TextView.class);
    target.mTvScreenSaverDate = Utils.findRequiredViewAsType(source, R.id.tv_screensaver_date, "field 'mTvScreenSaverDate'", TextView.class);
    target.mTvScreenSaverWeek = Utils.findRequiredViewAsType(source, R.id.tv_screensaver_week, "field 'mTvScreenSaverWeek'", TextView.class);
    target.mRlIDComparing = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing, "field 'mRlIDComparing'", RelativeLayout.class);
    target.mTvIDCompareCountdown = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_countdown, "field 'mTvIDCompareCountdown'", TextView.class);
    target.mImgIDCompareCountdown = Utils.findRequiredViewAsType(source, R.id.img_id_comparing_countdown, "field 'mImgIDCompareCountdown'", ImageView.class);
    target.mTvIDCompareDesc = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_desc, "field 'mTvIDCompareDesc'", TextView.class);
    target.mRlIDComparingChecking = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_checking, "field 'mRlIDComparingChecking'", RelativeLayout.class);
    target.mRlIDComparingResultSuccess = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_result_success, "field 'mRlIDComparingResultSuccess'", RelativeLayout.class);
    target.mRlIDComparingResultNoPermission = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_result_no_permission, "field 'mRlIDComparingResultNoPermission'", RelativeLayout.class);
    target.mRlIDComparingResultFailed = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_result_failed, "field 'mRlIDComparingResultFailed'", RelativeLayout.class);
    target.mTvIDCompareName = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_name, "field 'mTvIDCompareName'", TextView.class);
    target.mTvIDCompareTitle = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_title, "field 'mTvIDCompareTitle'", TextView.class);
    target.mImgIDCompareAvatar = Utils.findRequiredViewAsType(source, R.id.img_id_comparing_result_avatar, "field 'mImgIDCompareAvatar'", ImageView.class);
    target.mTvIDCompareNoPermissionName = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_no_permission_name, "field 'mTvIDCompareNoPermissionName'", TextView.class);
    target.mTvIDCompareNoPermissionTitle = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_no_permission_title, "field 'mTvIDCompareNoPermissionTitle'", TextView.class);
    target.mTvIDCompareFailedTitle = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_failed_title, "field 'mTvIDCompareFailedTitle'", TextView.class);
    target.mTvIDCompareFailedDesc = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_failed_desc, "field 'mTvIDCompareFailedDesc'", TextView.class);
    target.mImgIDCompareNoPermissionAvatar = Utils.findRequiredViewAsType(source, R.id.img_id_comparing_result_no_permission_avatar, "field 'mImgIDCompareNoPermissionAvatar'", ImageView.class);
    target.mTvCompareDesc = Utils.findRequiredViewAsType(source, R.id.tv_compare_desc, "field 'mTvCompareDesc'", TextView.class);
    target.mTvCompareDeviceType = Utils.findRequiredViewAsType(source, R.id.tv_compare_device_type, "field 'mTvCompareDeviceType'", TextView.class);
    target.mRlCustomSetting = Utils.findRequiredViewAsType(source, R.id.rl_custom_setting, "field 'mRlCustomSetting'", RelativeLayout.class);
    target.mRlOutline = Utils.findRequiredViewAsType(source, R.id.rl_outline, "field 'mRlOutline'", RelativeLayout.class);
    target.mImgOutlineReady = Utils.findRequiredViewAsType(source, R.id.iv_outline_ready, "field 'mImgOutlineReady'", ImageView.class);
    target.mImgOutlineOk = Utils.findRequiredViewAsType(source, R.id.iv_outline_ok, "field 'mImgOutlineOk'", ImageView.class);
    target.mRlRedotHead = Utils.findRequiredViewAsType(source, R.id.rl_outline_redothead, "field 'mRlRedotHead'", RelativeLayout.class);
    target.mTvTemperatureHint = Utils.findRequiredViewAsType(source, R.id.tv_temperature_hint, "field 'mTvTemperatureHint'", TextView.class);
    target.mLlTemperature = Utils.findRequiredViewAsType(source, R.id.ll_temperature, "field 'mLlTemperature'", LinearLayout.class);
    target.mTvTempTa = Utils.findRequiredViewAsType(source, R.id.tv_temp_ta, "field 'mTvTempTa'", TextView.class);
    target.mTvTempTb = Utils.findRequiredViewAsType(source, R.id.tv_temp_tb, "field 'mTvTempTb'", TextView.class);
    target.mLlDebugInfo = Utils.findRequiredViewAsType(source, R.id.ll_debug_info, "field 'mLlDebugInfo'", LinearLayout.class);
    target.mTvDebugDetect = Utils.findRequiredViewAsType(source, R.id.tv_debug_detect, "field 'mTvDebugDetect'", TextView.class);
    target.mTvDebugRecognize = Utils.findRequiredViewAsType(source, R.id.tv_debug_recognize, "field 'mTvDebugRecognize'", TextView.class);
    target.mTvCorrection = Utils.findRequiredViewAsType(source, R.id.tv_detect_correction, "field 'mTvCorrection'", TextView.class);
    // Bound for its click handler only; the activity has no field for this view. topSettingView is
    // the sole reference used to detach it later.
    view = Utils.findRequiredView(source, R.id.iv_top_setting, "method 'switchToSetting'");
    topSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchToSetting();
      }
    });
    // Save and cancel are independent listeners. Nothing here enforces that switchToSetting ran
    // first, so any ordering between the settings screens is up to the activity's handlers.
    view = Utils.findRequiredView(source, R.id.btn_setting_save, "method 'saveSetting'");
    saveSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_cancel, "method 'cancelSetting'");
    cancelSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelSetting();
      }
    });
    // Last binding step. If any earlier lookup threw, this listener and the field closeDebugView
    // are never set.
    view = Utils.findRequiredView(source, R.id.btn_debug_close, "method 'closeDebug'");
    closeDebugView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDebug();
      }
    });
  }

  /**
   * Subclasses overriding unbind must call super because of CallSuper, otherwise the fields and
   * listeners cleared here would stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local before the field is cleared, so the remaining statements can still reach
    // the activity after this.target becomes null.
    MainActivity target = this.target;
    // A second call finds target null and throws instead of silently doing nothing. Callers must
    // track whether they already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that if a later statement throws, a retry reports already cleared rather
    // than repeating partial work.
    this.target = null;

    // Nulls every field set in the constructor, in the same order, so the activity stops holding
    // view references. After this, any activity code that reads these fields must expect null.
    target.mTvVersion = null;
    target.mTvIp = null;
    target.mTvSN = null;
    target.mTvPersonCount = null;
    target.mTvFeatureCount = null;
    target.mTvCompanyName = null;
    target.mIvCompanyLogo = null;
    target.mIvNetworkType = null;
    target.mTvTime = null;
    target.mTvDeviceName = null;
    target.mIvScreenSaver = null;
    target.mTvChannel = null;
    target.mTvCompareSN = null;
    target.mIvCompareCompanyLogo = null;
    target.mTvUserNameTitle = null;
    target.mTvUserName = null;
    target.mIvUserImage = null;
    target.mBtnDetectResult = null;
    target.mTvStranger = null;
    target.mTvStrangerTitle = null;
    target.mTvUserNameNoPermission = null;
    target.mTvUserNameNoPermissionTitle = null;
    target.mIvUserImageNoPermission = null;
    target.mTvTakingTip = null;
    target.mCircleProgress = null;
    target.mImgCountdown = null;
    target.mTvCountdown = null;
    target.mImgDial = null;
    target.mImgTakePhotoBg = null;
    target.mRlCamera = null;
    target.mRlDetecting = null;
    target.mRlDetectingBg = null;
    target.mLlDetectResult = null;
    target.mLlDetectResultSuccess = null;
    target.mLlDetectResultFailure = null;
    target.mLlDetectResultNoPermission = null;
    target.mRlTakingPhoto = null;
    target.mRlTakePhotoGuide = null;
    target.mRlDetectingGuide = null;
    target.mRlScreenSaver = null;
    target.mTvScreenSaverTime = null;
    target.mTvScreenSaverDate = null;
    target.mTvScreenSaverWeek = null;
    target.mRlIDComparing = null;
    target.mTvIDCompareCountdown = null;
    target.mImgIDCompareCountdown = null;
    target.mTvIDCompareDesc = null;
    target.mRlIDComparingChecking = null;
    target.mRlIDComparingResultSuccess = null;
    target.mRlIDComparingResultNoPermission = null;
    target.mRlIDComparingResultFailed = null;
    target.mTvIDCompareName = null;
    target.mTvIDCompareTitle = null;
    target.mImgIDCompareAvatar = null;
    target.mTvIDCompareNoPermissionName = null;
    target.mTvIDCompareNoPermissionTitle = null;
    target.mTvIDCompareFailedTitle = null;
    target.mTvIDCompareFailedDesc = null;
    target.mImgIDCompareNoPermissionAvatar = null;
    target.mTvCompareDesc = null;
    target.mTvCompareDeviceType = null;
    target.mRlCustomSetting = null;
    target.mRlOutline = null;
    target.mImgOutlineReady = null;
    target.mImgOutlineOk = null;
    target.mRlRedotHead = null;
    target.mTvTemperatureHint = null;
    target.mLlTemperature = null;
    target.mTvTempTa = null;
    target.mTvTempTb = null;
    target.mLlDebugInfo = null;
    target.mTvDebugDetect = null;
    target.mTvDebugRecognize = null;
    target.mTvCorrection = null;

    // Each clicked view has its listener removed before the reference is dropped. The listeners
    // capture the activity, so a view that outlives the activity would otherwise keep calling into
    // it. All six references are assumed non-null, which holds only if the constructor completed.
    logoView.setOnClickListener(null);
    logoView = null;
    screenSaverView.setOnClickListener(null);
    screenSaverView = null;
    topSettingView.setOnClickListener(null);
    topSettingView = null;
    saveSettingView.setOnClickListener(null);
    saveSettingView = null;
    cancelSettingView.setOnClickListener(null);
    cancelSettingView = null;
    // Final step. After it, the binding holds no views and no activity, so it can be discarded.
    closeDebugView.setOnClickListener(null);
    closeDebugView = null;
  }
}
