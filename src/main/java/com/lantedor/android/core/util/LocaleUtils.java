/*
 * Switches the locale of the app context's resources and the JVM default, taking the app context
 * from AppContextHolder.
 */
package com.lantedor.android.core.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.lantedor.android.core.log.Logger;

import java.util.Locale;

/**
 * The language of the app's resources.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static Locale getCurrentLocale() {
        return AppContextHolder.getContext().getResources().getConfiguration().locale;
    }

    public static void useSystemLocale() {
        // Takes the locale from the system-wide resources, so any locale set earlier on the app is
        // replaced.
        apply(Resources.getSystem().getConfiguration().locale);
    }

    /**
     * Applies the locale to the app's resources; with restart the app starts again to show it.
     */
    public static void setLocale(Locale locale, String reason, boolean restart) {
        Logger.withTag("LocaleUtils").info("setLocale " + locale + " " + reason);
        apply(locale);
        if (restart) {
            AppContextHolder.restart(true);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Locale locale) {
        // Setting the JVM default first keeps Locale.getDefault() formatting in step with the
        // resource language. The configuration is then changed in place and pushed back to the
        // resources.
        Locale.setDefault(locale);
        Resources resources = AppContextHolder.getContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
