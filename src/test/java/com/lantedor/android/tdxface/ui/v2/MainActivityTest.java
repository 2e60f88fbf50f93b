/*
 * Starts MainActivity the way the app does once the licence has passed. Storage is marked mounted,
 * modules are initialised and services started, then the activity is set up and the main looper is
 * idled. The tests read the header texts, post an EvtShowMessage on the default EventBus and
 * expect it as the latest toast, and give the settings password dialog a wrong password.
 */
package com.lantedor.android.tdxface.ui.v2;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.lantedor.android.core.util.AppContextHolder;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.app.App;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.event.EvtShowMessage;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, started the way SplashActivity starts it once the licence has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // Storage is marked mounted before the modules initialise, ahead of anything they do with
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.initModules();
        App.startServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work the screen posted during setup, so views are filled before a test reads
        // them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String latestToast() {
        // These toasts use a custom view, so the text is read from cus_toast_text rather than from
        // the toast itself; this fails if no toast has been shown.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.cus_toast_text);
        return text.getText().toString();
    }

    @Test
    public void showsSerialNumberVersionAndPersonCount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Modules are initialised so PersonCache can take the person before the screen exists;
        // start then repeats the same setup.
        App.initModules();
        PersonCache.getInstance().createPerson("p1", "Ann", "110101199001011234");
        MainActivity activity = start();

        assertEquals(activity.getString(R.string.device_sn) + DeviceUtils.getDeviceKey(), activity.mTvSN.getText().toString());
        assertEquals("v" + AppContextHolder.getVersionName(), activity.mTvVersion.getText().toString());
        // The count is compared with the cache's own count, so it holds whatever other persons are
        // already stored.
        assertEquals(String.valueOf(PersonCache.getInstance().count()), activity.mTvPersonCount.getText().toString());
    }

    @Test
    public void showMessageEventReachesTheScreen() {
        start();
        EventBus.getDefault().post(new EvtShowMessage("hello", true));
        // Idling lets the event's delivery and the toast it shows run before the check.
        shadowOf(getMainLooper()).idle();

        assertEquals("hello", latestToast());
    }

    @Test
    public void passwordDialogRefusesAWrongPassword() {
        MainActivity activity = start();
        // Calls the screen's switch-to-settings entry directly; it opens the password dialog,
        // which is taken as the latest dialog.
        activity.switchToSetting();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText(DeviceUtils.getLoginPassword() + "x");
        dialog.findViewById(R.id.tvConfirm).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(activity.getString(R.string.activity_main_setting_dialog_tip_password_error), latestToast());
        // A wrong password shows the error toast and leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
    }
}
