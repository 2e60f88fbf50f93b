package com.lantedor.android.tdxface.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.R;
import com.lantedor.android.tdxface.db.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Taps on the screens' views as a user makes them. ButterKnife's click bindings take one click,
 * then ignore the next until the main looper has run once; a test that ended between the two
 * (its looper is reset) leaves them ignoring clicks, so each test re-arms them first.
 */
public final class Taps {

    private Taps() {
    }

    public static void rearm() throws ReflectiveOperationException {
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** As a screen test begins: taps re-armed, and the settings store and the database open as App opens them. */
    public static void begin() throws ReflectiveOperationException {
        rearm();
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int editId, String text) {
        ((EditText) screen.findViewById(editId)).setText(text);
    }

    /** Taps the settings screen's confirm button. */
    public static void confirm(Activity screen) {
        tap(screen.findViewById(R.id.tvConfirm));
    }

    /** Lets the main looper and the app's threads run until the condition holds (600 rounds: 60 s of looper time, each with a 20 ms sleep). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
