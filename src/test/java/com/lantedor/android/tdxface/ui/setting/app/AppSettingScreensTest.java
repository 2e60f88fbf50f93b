/*
 * Drives the app settings hub and its eight setting screens under Robolectric. Each test saves
 * values through a screen's own views, then reads them back through DeviceUtils and
 * CustomSettings, the getters that other code reads. A test builds a fully set-up activity with
 * open, fills fields with the Taps helpers and with check and pick, and calls confirm before it
 * asserts on the stored values. Stored settings outlive a screen, so several tests reopen a screen
 * to see it load what was saved. One test follows a saved theme through SplashActivity into
 * MainActivity, then exercises that screen's password dialog and screensaver.
 */
package com.lantedor.android.tdxface.ui.setting.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.confirm;
import static com.lantedor.android.tdxface.ui.Taps.tap;
import static com.lantedor.android.tdxface.ui.Taps.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.ui.MainActivity;
import com.lantedor.android.tdxface.ui.SplashActivity;
import com.lantedor.android.tdxface.ui.Taps;
import com.lantedor.android.tdxface.model.DeviceConfig;
import com.lantedor.android.tdxface.util.CustomSettings;
import com.lantedor.android.tdxface.util.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app settings hub and its eight screens: each opens with the stored values, and what is saved
 * there is what the code that uses the setting reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingScreensTest {

    /**
     * JUnit gives each test a fresh directory here and deletes it afterwards; the logo test writes
     * its gallery picture into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs before every test, so Taps.begin is called ahead of any tap, type or confirm below.
     */
    @Before
    public void setUp() throws Exception {
        Taps.begin();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are bound before
     * the test touches them; no launching intent is passed.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Sets the switch state directly instead of tapping it. Checked-change listeners fire only
     * when the state actually changes, so setting a state the switch already has does nothing.
     */
    private static void check(Activity screen, int switchId, boolean on) {
        ((Switch) screen.findViewById(switchId)).setChecked(on);
    }

    /** Opens the popup list of a picker label and picks the entry at position. */
    private static void pick(Activity screen, int labelId, int position) {
        // The label tap is expected to show a ListPopupWindow. The shadow application returns the
        // latest popup, so if this tap opened none, an older popup would be used.
        tap(screen.findViewById(labelId));
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        // A null view is passed, and position doubles as the row id, so position 2 clicks row 2
        // with id 2.
        list.performItemClick(null, position, position);
    }

    @Test
    public void hubOpensEachScreenAndFactoryResetDropsTheDeviceConfig() {
        // A known company name is saved first so that the factory reset at the end has a value
        // whose loss can be seen.
        DeviceConfig config = DeviceUtils.getDeviceConfig();
        config.setCompanyName("Acme");
        DeviceUtils.saveDeviceConfig(config);

        AppSettingActivity hub = open(AppSettingActivity.class);
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i], so both
        // must keep the same order.
        int[] rows = {R.id.rlAppRecognition, R.id.rlAppIdentifyModel, R.id.rlAppDevice, R.id.rlAppTemperature,
                R.id.rlAppMask, R.id.rlAppDisplay, R.id.rlAppCallback, R.id.rlAppOther};
        Class<?>[] screens = {RecogSettingActivity.class, IdentifyModelSettingActivity.class, DeviceSettingActivity.class,
                TemperatureSettingActivity.class, MaskSettingActivity.class, UiSettingActivity.class,
                CallbackSettingActivity.class, OtherSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(hub.findViewById(rows[i]));
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass sees
            // only the intent started by its own tap.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each screen opens with every view it binds.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }

        // rlAppInit opens a confirm dialog, and tapping its tvConfirm performs the factory reset.
        tap(hub.findViewById(R.id.rlAppInit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.tvConfirm));
        // Only inequality is asserted, so the test holds whatever default name the reset leaves.
        assertNotEquals("Acme", DeviceUtils.getDeviceConfig().getCompanyName());
    }

    @Test
    public void recognitionScoreAndRecordDaysReachTheirReaders() {
        RecogSettingActivity screen = open(RecogSettingActivity.class);
        type(screen, R.id.edtScore, "88");
        type(screen, R.id.edtDaysOfRecord, "20");
        // Position 2 of the distance popup is stored as identify distance 2, so this list saves
        // the index unchanged.
        pick(screen, R.id.tvDistance, 2);
        confirm(screen);
        assertEquals(88, (int) DeviceUtils.getDeviceConfig().getIdentifyScores());
        assertEquals(2, (int) DeviceUtils.getDeviceConfig().getIdentifyDistance());
        // The record days land in CustomSettings, while score and distance land in the device
        // config: one confirm writes to two stores.
        assertEquals(20, (int) CustomSettings.getRecordSaveDays());
    }

    @Test
    public void identifyModelSwitchesReachTheConfig() {
        IdentifyModelSettingActivity screen = open(IdentifyModelSettingActivity.class);
        // Enabled identify modes read back as 2 in the config.
        check(screen, R.id.switchQrcodeModel, true);
        check(screen, R.id.switchCardFaceModel, true);
        // Card mode and card+face mode exclude each other.
        check(screen, R.id.switchCardModel, true);
        // Position 1 of the card-interface list is stored as interface 2, one above its index.
        pick(screen, R.id.tvCardInterface, 1);
        confirm(screen);
        assertEquals(2, (int) DeviceUtils.getIdentifyModelConfig().getRecModeQrcodeEnable());
        assertEquals(2, (int) DeviceUtils.getIdentifyModelConfig().getRecModeCardEnable());
        // Card+face mode reads back as 1 because card mode was switched on after it, so 1 is the
        // off value for these modes.
        assertEquals(1, (int) DeviceUtils.getIdentifyModelConfig().getRecModeCardFaceEnable());
        assertEquals(2, (int) DeviceUtils.getIdentifyModelConfig().getRecModeCardIntf());
    }

    @Test
    public void companyNameAndALogoFromTheGalleryAreSaved() throws Exception {
        // A real 8×8 PNG is written so the screen has an image file to load when the gallery
        // result arrives.
        File picture = tmp.newFile("logo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DeviceSettingActivity screen = open(DeviceSettingActivity.class);
        type(screen, R.id.edtCompanyName, "Acme Gate");
        // The logo label starts an ACTION_PICK for result. receiveResult then hands back a file
        // Uri to the picture, as a gallery would.
        tap(screen.findViewById(R.id.tvSelectLogo));
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        confirm(screen);

        DeviceConfig config = DeviceUtils.getDeviceConfig();
        assertEquals("Acme Gate", config.getCompanyName());
        // The saved logo must be neither "-1" nor empty; its exact form is not pinned down.
        assertNotEquals("-1", config.getLogo());
        assertTrue(config.getLogo().length() > 0);

        // Reopened, a new name alone leaves the saved logo as it was.
        DeviceSettingActivity again = open(DeviceSettingActivity.class);
        type(again, R.id.edtCompanyName, "Acme Door");
        confirm(again);
        assertEquals("Acme Door", DeviceUtils.getDeviceConfig().getCompanyName());
        // config was read before the reopen, so its logo is the first save's value, which the
        // name-only save must keep.
        assertEquals(config.getLogo(), DeviceUtils.getDeviceConfig().getLogo());
    }

    @Test
    public void temperatureSettingsReachTheirReaders() {
        TemperatureSettingActivity screen = open(TemperatureSettingActivity.class);
        check(screen, R.id.switchTemperature, true);
        check(screen, R.id.switchTemperatureAlarm, true);
        // The threshold is kept as the typed text "37.8", while the fix-up is read back from
        // CustomSettings as the float 36.2.
        type(screen, R.id.edtHighThreshold, "37.8");
        type(screen, R.id.edtTemperatureFixUp, "36.2");
        // Position 1 of the unit list is stored as the string "2".
        pick(screen, R.id.tvTemperatureUnit, 1);
        confirm(screen);
        assertTrue(DeviceUtils.isTemperatureOpen());
        assertEquals("37.8", DeviceUtils.getTemperatureConfig().getErrorTemperature());
        assertTrue(CustomSettings.isHighTemperatureAlarm());
        assertEquals(36.2f, CustomSettings.getFixedMaxTemperature(), 0f);
        assertEquals("2", CustomSettings.getTemperatureUnit());
    }

    @Test
    public void maskSettingsReachTheirReaders() {
        MaskSettingActivity screen = open(MaskSettingActivity.class);
        check(screen, R.id.switchMask, true);
        check(screen, R.id.switchMaskOpenDoor, true);
        type(screen, R.id.edtMaskTts, "Mask please");
        confirm(screen);
        // The mask switch is stored as 1 in the mask config, unlike the 2 used for identify modes;
        // the open-door switch reads back through isUnMaskOpen.
        assertEquals(1, (int) DeviceUtils.getMaskConfig().getIsMaskOpen());
        assertEquals("Mask please", DeviceUtils.getMaskConfig().getVoiceContext());
        assertTrue(CustomSettings.isUnMaskOpen());
    }

    @Test
    public void displaySettingsReachTheMainScreensReaders() {
        UiSettingActivity screen = open(UiSettingActivity.class);
        // The wait time is kept under 24 h as it is typed; a short first digit is left to type on.
        EditText timeout = screen.findViewById(R.id.edtScreenSaverTimeout);
        // 100000 seconds is cut to 86400, which is 24 × 3600.
        type(screen, R.id.edtScreenSaverTimeout, "100000");
        assertEquals("86400", timeout.getText().toString());
        // A single "1" is left as typed; appending "2" and then "0" builds 120 digit by digit, and
        // that is the value the save must carry.
        type(screen, R.id.edtScreenSaverTimeout, "1");
        assertEquals("1", timeout.getText().toString());
        timeout.append("2");
        timeout.append("0");
        check(screen, R.id.switchHideBottomInfo, true);
        check(screen, R.id.switchShowPopupTemperature, false);
        // Position 0 of the style list is stored as UI 1, the theme the next test relies on.
        pick(screen, R.id.tvUiStyle, 0);
        confirm(screen);
        assertEquals(120, (int) CustomSettings.getScreenSaverWaitTime());
        assertTrue(CustomSettings.isHideDeviceInfo());
        assertFalse(CustomSettings.isShowDialogTemperature());
        assertEquals(1, (int) CustomSettings.getUi());
    }

    /** Theme 1 saved on the Display screen: the screen that the splash opens then is the v1 main screen, and its controls answer. */
    @Test
    public void theme1OpensTheV1MainScreen() {
        // A company name is saved so that the v1 main screen has a known value to show in
        // tv_company_name.
        DeviceConfig config = DeviceUtils.getDeviceConfig();
        config.setCompanyName("Acme");
        DeviceUtils.saveDeviceConfig(config);
        UiSettingActivity display = open(UiSettingActivity.class);
        pick(display, R.id.tvUiStyle, 0);
        confirm(display);

        // The licence passed: the splash opens the main screen that the saved theme names.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // gotoMain is private and is called by reflection on a splash that was only built, not set
        // up, so the splash's own startup never runs.
        ReflectionHelpers.callInstanceMethod(splash, "gotoMain");
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen is built from the intent the splash started. Idling the main looper lets
        // posted UI work run before the header texts are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.device_sn) + DeviceUtils.getDeviceKey(), text(main, R.id.tv_sn));
        assertEquals("v" + AppContextHolder.getVersionName(), text(main, R.id.tv_version));
        // Only non-emptiness is checked, because the clock text changes with time.
        assertFalse(text(main, R.id.tv_time).isEmpty());
        assertEquals("Acme", text(main, R.id.tv_company_name));
        assertEquals(String.valueOf(PersonCache.getInstance().count()), text(main, R.id.tv_person_count));
        assertEquals(String.valueOf(FaceInfoCache.getInstance().count()), text(main, R.id.tv_feature_count));

        View settings = main.findViewById(R.id.rl_custom_setting);
        // The first pass uses a wrong password (the real one plus "x"), the second the real one;
        // the settings panel must stay hidden until the real one is confirmed.
        for (String password : new String[]{DeviceUtils.getLoginPassword() + "x", DeviceUtils.getLoginPassword()}) {
            assertNotEquals(View.VISIBLE, settings.getVisibility());
            tap(main.findViewById(R.id.iv_top_setting));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edtPassword)).setText(password);
            dialog.findViewById(R.id.tvConfirm).performClick();
            // The dialog must stay open only on the wrong-password pass, where endsWith("x") is
            // true.
            assertEquals(password.endsWith("x"), dialog.isShowing());
        }
        assertEquals(View.VISIBLE, settings.getVisibility());

        View screensaver = main.findViewById(R.id.rl_screensaver);
        // The screensaver is forced visible instead of waiting out the timeout; one tap must then
        // hide it.
        screensaver.setVisibility(View.VISIBLE);
        tap(screensaver);
        assertNotEquals(View.VISIBLE, screensaver.getVisibility());
    }

    /**
     * Casts to TextView, so textId must name a TextView or a subclass of it.
     */
    private static String text(Activity screen, int textId) {
        return ((TextView) screen.findViewById(textId)).getText().toString();
    }

    @Test
    public void callbackUrlsAreSavedOnlyWhenValid() {
        CallbackSettingActivity screen = open(CallbackSettingActivity.class);
        // An invalid heartbeat URL is not stored: the getter still returns null, which also
        // assumes that nothing was saved before this test.
        type(screen, R.id.edtHeartbeatUrl, "not a url");
        confirm(screen);
        assertEquals(null, DeviceUtils.getHeartbeatUrl());

        type(screen, R.id.edtHeartbeatUrl, "http://127.0.0.1:9000/api/callback/heartbeat");
        type(screen, R.id.edtIdentifyCallback, "http://127.0.0.1:9000/api/callback/identify");
        check(screen, R.id.switchCloseStrangerReport, true);
        check(screen, R.id.switchUploadBase64, true);
        confirm(screen);
        // Both URLs read back exactly as typed, and the two switches reach CustomSettings.
        assertEquals("http://127.0.0.1:9000/api/callback/heartbeat", DeviceUtils.getHeartbeatUrl());
        assertEquals("http://127.0.0.1:9000/api/callback/identify", DeviceUtils.getIdentifyCallbackUrl());
        assertTrue(CustomSettings.isCloseStrangerUpload());
        assertTrue(CustomSettings.isImgBase64Upload());

        // Reopened, the screen shows the upload switch as it was saved.
        CallbackSettingActivity again = open(CallbackSettingActivity.class);
        // A fresh screen reloads the base64 switch from storage.
        assertTrue(((Switch) again.findViewById(R.id.switchUploadBase64)).isChecked());
    }

    @Test
    public void otherSettingsReachTheDevicesAndTheUpdater() {
        OtherSettingActivity screen = open(OtherSettingActivity.class);
        check(screen, R.id.switchCloseOnlineUpgrade, true);
        // The picks map stranger-LED position 1 to "red", Wiegand position 0 to 26, and output-232
        // position 2 to "ttyS2".
        pick(screen, R.id.tvStrangerLed, 1);
        pick(screen, R.id.tvWiegandType, 0);
        pick(screen, R.id.tvOutput232, 2);
        confirm(screen);
        assertTrue(CustomSettings.isCloseUpgrade());
        assertEquals("red", CustomSettings.getStrangerLed());
        assertEquals(26, CustomSettings.getWg().intValue());
        assertEquals("ttyS2", CustomSettings.getOut232Port());

        // Reopened, the screen shows what was saved.
        OtherSettingActivity again = open(OtherSettingActivity.class);
        // The reopened label shows the stored port name, not the list index.
        assertEquals("ttyS2", ((android.widget.TextView) again.findViewById(R.id.tvOutput232)).getText().toString());
    }
}
