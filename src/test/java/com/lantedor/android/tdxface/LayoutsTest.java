/*
 * Inflates every layout whose source file exists under src/main/res/layout, relative to the
 * working directory; R.layout also lists library layouts, and the file check skips those. Each
 * layout is inflated against a throwaway FrameLayout parent without attaching, so root layout
 * params resolve. Any runtime failure is rethrown naming the layout.
 */
package com.lantedor.android.tdxface;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every layout of the app (not appcompat's own) inflates: its view classes exist and each resource it names resolves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // A set-up Activity gives the inflater a themed context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field field : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + field.getName() + " does not inflate", e);
            }
        }
    }
}
