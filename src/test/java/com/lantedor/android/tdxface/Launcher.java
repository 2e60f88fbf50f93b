/*
 * Runs the app headless. main hands Host to JUnit and turns its outcome into the exit code, and
 * Host's single test keeps a polling loop that alternates simulated looper time with real sleeps.
 * Each round the loop picks up activities and services the app asked to start, prints new toasts,
 * and tears down finishing activities. Output lines carry tags such as [activity], [screen],
 * [service], [toast], [finish] and [end].
 */
package com.lantedor.android.tdxface;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: {@code mvn -q test-compile exec:java}): Robolectric is the Android host. It
 * creates App from the manifest, builds the launcher activity, then builds each activity and starts
 * each service that the app starts, and runs the main looper until every activity has finished or
 * -Dboot.seconds has passed.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        // Each failure's full trace goes to stderr; the exit code then tells a script whether the
        // run passed.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        /**
         * Controllers of activities started and not yet finished, in start order; the main loop
         * ends once this is empty.
         */
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        /**
         * Service instances by class name, so a later start of the same service reuses the first
         * instance.
         */
        private final Map<String, Service> services = new HashMap<>();
        private CharSequence lastToast;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The terminal's SD card (Robolectric's default external storage state is "removed").
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The deadline is wall-clock time with a default of 60 s; -Dboot.seconds=10 would stop
            // the loop ten real seconds after start.
            long end = System.currentTimeMillis() + Long.getLong("boot.seconds", 60L) * 1000L;
            // The manifest must name a launcher activity, since start reads the intent's component
            // class name.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            while (System.currentTimeMillis() < end && !activities.isEmpty()) {
                // Each round moves the main looper 100 ms of simulated time, then sleeps 100 ms of
                // real time below so background threads can post work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent intent;
                // Started activities and services are drained after the looper runs, since that is
                // when the app's start calls get recorded.
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    start(intent);
                }
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    startService(intent);
                }
                CharSequence toast = ShadowToast.getLatestToast() == null ? null : texts(ShadowToast.getLatestToast().getView());
                // The latest toast stays the same across rounds, so it is printed only when its
                // text differs from the previous round's.
                if (toast != null && !toast.toString().equals(String.valueOf(lastToast))) {
                    System.out.println("[toast] " + toast);
                }
                lastToast = toast;
                // The list is copied so finished controllers can be removed while iterating.
                for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                    if (controller.get().isFinishing()) {
                        System.out.println("[finish] " + controller.get().getClass().getName());
                        controller.pause().stop().destroy();
                        activities.remove(controller);
                    }
                }
                Thread.sleep(100);
            }
            System.out.println("[end] " + (activities.isEmpty() ? "no activity left" : "boot.seconds passed"));
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) throws ClassNotFoundException {
            System.out.println("[activity] " + intent.getComponent().getClassName());
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup drives the activity through create, start and resume, so its layout is in
            // place before the screen text is read.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            System.out.println("[screen] " + texts(controller.get().getWindow().getDecorView()));
        }

        /** What the screen shows: the texts of its visible text views. */
        private static String texts(View view) {
            // Views that are not VISIBLE, and everything under them, add nothing. For example, a
            // group holding "Hi", a hidden "X" and a nested group with "A" and "B" gives "Hi | A |
            // B".
            if (view == null || view.getVisibility() != View.VISIBLE) {
                return "";
            }
            if (view instanceof TextView) {
                // A TextView's own text is taken without looking further; subclasses such as
                // buttons count too.
                return ((TextView) view).getText().toString();
            }
            StringBuilder out = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    String text = texts(((ViewGroup) view).getChildAt(i));
                    if (!text.isEmpty()) {
                        out.append(out.length() == 0 ? "" : " | ").append(text);
                    }
                }
            }
            return out.toString();
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) throws ClassNotFoundException {
            String name = intent.getComponent().getClassName();
            System.out.println("[service] " + name);
            Service service = services.get(name);
            if (service == null) {
                // A service is built and created only on its first start. Every start, first or
                // later, is passed to onStartCommand with flags 0 and, as start id, the number of
                // distinct services made so far.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, services.size());
        }
    }
}
