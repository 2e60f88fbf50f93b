package com.lantedor.android.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times. The default text form is "yyyy-MM-dd HH:mm:ss"; parsing gives null on text that
 * does not match.
 */
public final class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * Now, in milliseconds since the epoch.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static Date currentDate() {
        return new Date();
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }

    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Long millis) {
        return format(new Date(millis));
    }

    /**
     * Now, in the given format.
     */
    public static String format(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static Date parse(String text) {
        return parse(text, new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()));
    }

    public static Date parse(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The default text form as milliseconds, or null when it does not parse.
     */
    public static Long parseToMillis(String text) {
        Date date = parse(text);
        return date == null ? null : date.getTime();
    }

    /**
     * (from - to) counted in whole units of unitMillis, e.g. 86400000 for days.
     */
    public static long getTimeSpan(Date from, Date to, int unitMillis) {
        return (from.getTime() - to.getTime()) / unitMillis;
    }
}
