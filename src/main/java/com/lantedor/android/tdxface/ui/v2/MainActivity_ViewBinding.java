/*
 * Connects MainActivity to its inflated layout. The constructor looks up each view by resource id
 * in source, checks its class and stores it in a field of the activity. It also wires six views to
 * debounced click handlers that call activity methods. Those six views are kept here as well,
 * because unbind needs them to detach the handlers. unbind is the single teardown step: it clears
 * the activity reference, nulls every bound field and removes each listener. The constructor runs
 * once on the UI thread, and unbind may follow at most once, since a second call throws.
 */
package com.lantedor.android.tdxface.ui.v2;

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

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is set in the constructor and cleared by unbind, so null here means
   * the bindings were already released and unbind will refuse to run again.
   */
  private MainActivity target;

  /**
   * Kept because unbind nulls the activity's field for this view before it removes the listener.
   * Three of the clicked views (top setting, save, cancel) have no activity field at all, so these
   * fields are the only way back to them.
   */
  private View companyLogoView;

  private View screenSaverView;

  private View debugCloseView;

  /**
   * No activity field refers to this view; this is the only reference the binding keeps for
   * detaching its click handler.
   */
  private View topSettingView;

  private View settingSaveView;

  private View settingCancelView;

  /**
   * Must be called on the UI thread with a root that holds every id below. Any missing id or wrong
   * view class throws partway through, leaving the fields bound so far set and the rest untouched.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Scratch reference reused for each view that gets a click handler, whether or not it also
    // gets a field.
    View view;
    // findRequiredViewAsType looks up the id and checks the class in one step; the quoted text
    // only feeds the error message, where it names the field.
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mTvIp = Utils.findRequiredViewAsType(source, R.id.tv_ip, "field 'mTvIp'", TextView.class);
    target.mTvSN = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'mTvSN'", TextView.class);
    target.mTvPersonCount = Utils.findRequiredViewAsType(source, R.id.tv_person_count, "field 'mTvPersonCount'", TextView.class);
    target.mTvFeatureCount = Utils.findRequiredViewAsType(source, R.id.tv_feature_count, "field 'mTvFeatureCount'", TextView.class);
    target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
    // Looked up and cast in two steps because the same view also receives a click handler. The
    // description lists both the field and the method so a failure names either use.
    view = Utils.findRequiredView(source, R.id.iv_company_logo, "field 'mIvCompanyLogo' and method 'clickLogo'");
    target.mIvCompanyLogo = Utils.castView(view, R.id.iv_company_logo, "field 'mIvCompanyLogo'", ImageView.class);
    companyLogoView = view;
    // The anonymous listener captures target, so the view keeps the activity reachable until
    // unbind removes the listener. Debouncing means repeated taps in quick succession trigger
    // clickLogo once.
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
    target.mTvScreenSaverTime = Utils.findRequiredViewAsType(source, R.id.tv_screensaver_time, "field 'mTvScreenSaverTime'", TextView.class);
    target.mTvScreenSaverDate = Utils.findRequiredViewAsType(source, R.id.tv_screensaver_date, "field 'mTvScreenSaverDate'", TextView.class);
    target.mTvScreenSaverWeek = Utils.findRequiredViewAsType(source, R.id.tv_screensaver_week, "field 'mTvScreenSaverWeek'", TextView.class);
    target.mTvChannel = Utils.findRequiredViewAsType(source, R.id.tv_channel, "field 'mTvChannel'", TextView.class);
    target.mTvCompareSN = Utils.findRequiredViewAsType(source, R.id.tv_compare_sn, "field 'mTvCompareSN'", TextView.class);
    target.mIvCompareCompanyLogo = Utils.findRequiredViewAsType(source, R.id.iv_compare_company_logo, "field 'mIvCompareCompanyLogo'", ImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mIvUserImage = Utils.findRequiredViewAsType(source, R.id.iv_user_image, "field 'mIvUserImage'", ImageView.class);
    target.mTvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'mTvResult'", TextView.class);
    target.mTvStranger = Utils.findRequiredViewAsType(source, R.id.tv_stranger, "field 'mTvStranger'", TextView.class);
    target.mTvUserNameNoPermission = Utils.findRequiredViewAsType(source, R.id.tv_user_name_no_permission, "field 'mTvUserNameNoPermission'", TextView.class);
    target.mTvTitleNoPermission = Utils.findRequiredViewAsType(source, R.id.tv_title_no_permission, "field 'mTvTitleNoPermission'", TextView.class);
    target.mIvUserImageNoPermission = Utils.findRequiredViewAsType(source, R.id.iv_user_image_no_permission, "field 'mIvUserImageNoPermission'", ImageView.class);
    target.mTvTakingTip = Utils.findRequiredViewAsType(source, R.id.tv_taking_tip, "field 'mTvTakingTip'", TextView.class);
    // The expected class here is the progress view from at.grabner.circleprogress, so the layout
    // element with this id must be that widget or a subclass of it.
    target.mCircleProgress = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'mCircleProgress'", CircleProgressView.class);
    target.mImgCountdown = Utils.findRequiredViewAsType(source, R.id.img_countdown, "field 'mImgCountdown'", ImageView.class);
    target.mTvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'mTvCountdown'", TextView.class);
    target.mImgDial = Utils.findRequiredViewAsType(source, R.id.img_dial, "field 'mImgDial'", ImageView.class);
    target.mRlCamera = Utils.findRequiredViewAsType(source, R.id.rl_camera, "field 'mRlCamera'", RelativeLayout.class);
    target.mRlDetecting = Utils.findRequiredViewAsType(source, R.id.rl_detecting, "field 'mRlDetecting'", RelativeLayout.class);
    target.mRlDetectingBg = Utils.findRequiredViewAsType(source, R.id.rl_detecting_bg, "field 'mRlDetectingBg'", RelativeLayout.class);
    // The expected class, not the field prefix, decides the check: this id must be a
    // RelativeLayout, and the same holds for the three result containers that follow.
    target.mLlDetectResult = Utils.findRequiredViewAsType(source, R.id.ll_detect_result, "field 'mLlDetectResult'", RelativeLayout.class);
    target.mLlDetectResultSuccess = Utils.findRequiredViewAsType(source, R.id.rl_detect_result_success, "field 'mLlDetectResultSuccess'", RelativeLayout.class);
    target.mLlDetectResultFailure = Utils.findRequiredViewAsType(source, R.id.rl_detect_result_failure, "field 'mLlDetectResultFailure'", RelativeLayout.class);
    target.mLlDetectResultNoPermission = Utils.findRequiredViewAsType(source, R.id.rl_detect_result_no_permission, "field 'mLlDetectResultNoPermission'", RelativeLayout.class);
    target.mRlTakingPhoto = Utils.findRequiredViewAsType(source, R.id.rl_taking_photo, "field 'mRlTakingPhoto'", RelativeLayout.class);
    target.mRlTakePhotoGuide = Utils.findRequiredViewAsType(source, R.id.rl_takephoto_guide, "field 'mRlTakePhotoGuide'", RelativeLayout.class);
    target.mRlDetectingGuide = Utils.findRequiredViewAsType(source, R.id.rl_detecting_guide, "field 'mRlDetectingGuide'", RelativeLayout.class);
    // The screensaver container itself is the click target, so a tap that reaches this view calls
    // stopScreenSaver.
    view = Utils.findRequiredView(source, R.id.rl_screensaver, "field 'mRlScreenSaver' and method 'stopScreenSaver'");
    target.mRlScreenSaver = Utils.castView(view, R.id.rl_screensaver, "field 'mRlScreenSaver'", RelativeLayout.class);
    screenSaverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopScreenSaver();
      }
    });
    target.mRlDetectingTips = Utils.findRequiredViewAsType(source, R.id.rl_detecting_tips, "field 'mRlDetectingTips'", RelativeLayout.class);
    target.mTvDetectingTips = Utils.findRequiredViewAsType(source, R.id.tv_detecting_tips, "field 'mTvDetectingTips'", TextView.class);
    target.mRlIDComparing = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing, "field 'mRlIDComparing'", RelativeLayout.class);
    target.mImgIDComparingSight = Utils.findRequiredViewAsType(source, R.id.img_id_card_sight, "field 'mImgIDComparingSight'", ImageView.class);
    target.mImgIDComparingScanningLine = Utils.findRequiredViewAsType(source, R.id.img_id_card_scanning_line, "field 'mImgIDComparingScanningLine'", ImageView.class);
    target.mTvIDCompareDesc = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_desc, "field 'mTvIDCompareDesc'", TextView.class);
    target.mTvIDCompareCountdown = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_countdown, "field 'mTvIDCompareCountdown'", TextView.class);
    target.mImgIDCompareCountdown = Utils.findRequiredViewAsType(source, R.id.img_id_comparing_countdown, "field 'mImgIDCompareCountdown'", ImageView.class);
    target.mRlIDComparingChecking = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_checking, "field 'mRlIDComparingChecking'", RelativeLayout.class);
    target.mRlIDComparingResultSuccess = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_result_success, "field 'mRlIDComparingResultSuccess'", RelativeLayout.class);
    target.mRlIDComparingResultNoPermission = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_result_no_permission, "field 'mRlIDComparingResultNoPermission'", RelativeLayout.class);
    target.mRlIDComparingResultFailed = Utils.findRequiredViewAsType(source, R.id.rl_id_comparing_result_failed, "field 'mRlIDComparingResultFailed'", RelativeLayout.class);
    target.mTvIDCompareFailTitle = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_result_failed_title, "field 'mTvIDCompareFailTitle'", TextView.class);
    target.mTvIDCompareFailDetail = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_result_failed_detail, "field 'mTvIDCompareFailDetail'", TextView.class);
    target.mTvIDCompareTitle = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_title, "field 'mTvIDCompareTitle'", TextView.class);
    target.mTvIDCompareName = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_name, "field 'mTvIDCompareName'", TextView.class);
    target.mImgIDCompareAvatar = Utils.findRequiredViewAsType(source, R.id.img_id_comparing_result_avatar, "field 'mImgIDCompareAvatar'", ImageView.class);
    target.mTvIDCompareNoPermissionTitle = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_no_permission_title, "field 'mTvIDCompareNoPermissionTitle'", TextView.class);
    target.mTvIDCompareNoPermissionName = Utils.findRequiredViewAsType(source, R.id.tv_id_comparing_no_permission_name, "field 'mTvIDCompareNoPermissionName'", TextView.class);
    target.mImgIDCompareNoPermissionAvatar = Utils.findRequiredViewAsType(source, R.id.img_id_comparing_result_no_permission_avatar, "field 'mImgIDCompareNoPermissionAvatar'", ImageView.class);
    target.mTvCompareDesc = Utils.findRequiredViewAsType(source, R.id.tv_compare_desc, "field 'mTvCompareDesc'", TextView.class);
    target.mTvCompareDeviceType = Utils.findRequiredViewAsType(source, R.id.tv_compare_device_type, "field 'mTvCompareDeviceType'", TextView.class);
    target.mRlScreensaverDefault = Utils.findRequiredViewAsType(source, R.id.rl_screensaver_default, "field 'mRlScreensaverDefault'", RelativeLayout.class);
    // Unlike the default screensaver container above, the ad container must be a LinearLayout,
    // even though its id starts with rl_.
    target.mLlScreensaverAd = Utils.findRequiredViewAsType(source, R.id.rl_screensaver_ad, "field 'mLlScreensaverAd'", LinearLayout.class);
    target.mRlCustomSetting = Utils.findRequiredViewAsType(source, R.id.rl_custom_setting, "field 'mRlCustomSetting'", RelativeLayout.class);
    target.mRlOutline = Utils.findRequiredViewAsType(source, R.id.rl_outline, "field 'mRlOutline'", RelativeLayout.class);
    target.mImgOutlineReady = Utils.findRequiredViewAsType(source, R.id.iv_outline_ready, "field 'mImgOutlineReady'", ImageView.class);
    target.mImgOutlineOk = Utils.findRequiredViewAsType(source, R.id.iv_outline_ok, "field 'mImgOutlineOk'", ImageView.class);
    target.mImgRedotHead = Utils.findRequiredViewAsType(source, R.id.iv_outline_redothead, "field 'mImgRedotHead'", ImageView.class);
    target.mRlRedotHead = Utils.findRequiredViewAsType(source, R.id.rl_outline_redothead, "field 'mRlRedotHead'", RelativeLayout.class);
    target.mLlTemperature = Utils.findRequiredViewAsType(source, R.id.ll_temperature, "field 'mLlTemperature'", LinearLayout.class);
    target.mTvTempTa = Utils.findRequiredViewAsType(source, R.id.tv_temp_ta, "field 'mTvTempTa'", TextView.class);
    target.mTvTempTb = Utils.findRequiredViewAsType(source, R.id.tv_temp_tb, "field 'mTvTempTb'", TextView.class);
    target.mLlDebugInfo = Utils.findRequiredViewAsType(source, R.id.ll_debug_info, "field 'mLlDebugInfo'", LinearLayout.class);
    target.mTvDebugDetect = Utils.findRequiredViewAsType(source, R.id.tv_debug_detect, "field 'mTvDebugDetect'", TextView.class);
    target.mTvDebugRecognize = Utils.findRequiredViewAsType(source, R.id.tv_debug_recognize, "field 'mTvDebugRecognize'", TextView.class);
    // The debug close button is the only view bound as a Button; its tap calls closeDebug.
    view = Utils.findRequiredView(source, R.id.btn_debug_close, "field 'mBtnDebugClose' and method 'closeDebug'");
    target.mBtnDebugClose = Utils.castView(view, R.id.btn_debug_close, "field 'mBtnDebugClose'", Button.class);
    debugCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDebug();
      }
    });
    target.mTvCorrection = Utils.findRequiredViewAsType(source, R.id.tv_detect_correction, "field 'mTvCorrection'", TextView.class);
    // No activity field receives this view, so there is no castView step and any View class is
    // accepted; only the click handler is wired.
    view = Utils.findRequiredView(source, R.id.iv_top_setting, "method 'switchToSetting'");
    topSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchToSetting();
      }
    });
    // Save and cancel follow the same listener-only pattern. Their views must still exist in
    // source, or construction fails here after every field above has already been assigned.
    view = Utils.findRequiredView(source, R.id.btn_setting_save, "method 'saveSetting'");
    settingSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting_cancel, "method 'cancelSetting'");
    settingCancelView = view;
    // Save and cancel are separate handlers on separate views, so which one runs depends only on
    // the view tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelSetting();
      }
    });
  }

  /**
   * Marked CallSuper, so a subclass that overrides unbind must call this to release the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of repeating the teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the rest runs, so the binding counts as released from this
    // point on.
    this.target = null;

    // Nulling every field drops the activity's references to the layout's views; activity code
    // that touches these fields after unbind will find null.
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
    target.mTvScreenSaverTime = null;
    target.mTvScreenSaverDate = null;
    target.mTvScreenSaverWeek = null;
    target.mTvChannel = null;
    target.mTvCompareSN = null;
    target.mIvCompareCompanyLogo = null;
    target.mTvUserName = null;
    target.mIvUserImage = null;
    target.mTvResult = null;
    target.mTvStranger = null;
    target.mTvUserNameNoPermission = null;
    target.mTvTitleNoPermission = null;
    target.mIvUserImageNoPermission = null;
    target.mTvTakingTip = null;
    target.mCircleProgress = null;
    target.mImgCountdown = null;
    target.mTvCountdown = null;
    target.mImgDial = null;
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
    target.mRlDetectingTips = null;
    target.mTvDetectingTips = null;
    target.mRlIDComparing = null;
    target.mImgIDComparingSight = null;
    target.mImgIDComparingScanningLine = null;
    target.mTvIDCompareDesc = null;
    target.mTvIDCompareCountdown = null;
    target.mImgIDCompareCountdown = null;
    target.mRlIDComparingChecking = null;
    target.mRlIDComparingResultSuccess = null;
    target.mRlIDComparingResultNoPermission = null;
    target.mRlIDComparingResultFailed = null;
    target.mTvIDCompareFailTitle = null;
    target.mTvIDCompareFailDetail = null;
    target.mTvIDCompareTitle = null;
    target.mTvIDCompareName = null;
    target.mImgIDCompareAvatar = null;
    target.mTvIDCompareNoPermissionTitle = null;
    target.mTvIDCompareNoPermissionName = null;
    target.mImgIDCompareNoPermissionAvatar = null;
    target.mTvCompareDesc = null;
    target.mTvCompareDeviceType = null;
    target.mRlScreensaverDefault = null;
    target.mLlScreensaverAd = null;
    target.mRlCustomSetting = null;
    target.mRlOutline = null;
    target.mImgOutlineReady = null;
    target.mImgOutlineOk = null;
    target.mImgRedotHead = null;
    target.mRlRedotHead = null;
    target.mLlTemperature = null;
    target.mTvTempTa = null;
    target.mTvTempTb = null;
    target.mLlDebugInfo = null;
    target.mTvDebugDetect = null;
    target.mTvDebugRecognize = null;
    target.mBtnDebugClose = null;
    target.mTvCorrection = null;

    // Each listener is removed before its reference is dropped, which breaks the link from the
    // view back to the activity through the captured target.
    companyLogoView.setOnClickListener(null);
    companyLogoView = null;
    screenSaverView.setOnClickListener(null);
    screenSaverView = null;
    debugCloseView.setOnClickListener(null);
    debugCloseView = null;
    topSettingView.setOnClickListener(null);
    topSettingView = null;
    settingSaveView.setOnClickListener(null);
    settingSaveView = null;
    // The last of the six retained views; after this the binding holds no view or activity
    // references.
    settingCancelView.setOnClickListener(null);
    settingCancelView = null;
  }
}
