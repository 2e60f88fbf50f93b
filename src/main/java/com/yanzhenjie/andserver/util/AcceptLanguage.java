/*
 * Parses an Accept-Language header value into locale and quality pairs.
 */
package com.yanzhenjie.andserver.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <p>Accept-Language.</p>
 */
public class AcceptLanguage {

    private final Locale locale;
    private final double quality;

    protected AcceptLanguage(Locale locale, double quality) {
        this.locale = locale;
        this.quality = quality;
    }

    public static List<AcceptLanguage> parse(String accept) {
        if (StringUtils.isEmpty(accept))
            return Collections.emptyList();

        String[] parts = accept.split(",");
        if (ObjectUtils.isEmpty(parts))
            return Collections.emptyList();

        List<AcceptLanguage> languageList = new ArrayList<>();
        for (String part : parts) {
            // Parts are not trimmed, so whitespace after a comma is passed to Locale as is.
            String[] partArray = part.split(";");
            // Only entries with exactly one ';' and a parameter longer than two characters are
            // kept. So "en;q=0.8" gives locale en with quality 0.8, while a bare "fr" with no q
            // value is dropped.
            if (partArray.length == 2 && partArray[1].length() > 2) {
                if (partArray[1].charAt(0) == 'q' && partArray[1].charAt(1) == '=') {
                    String quality = partArray[1].substring(2);
                    try {
                        AcceptLanguage language = new AcceptLanguage(new Locale(partArray[0]), Double.parseDouble(quality));
                        languageList.add(language);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return languageList;
    }

    public Locale getLocale() {
        return locale;
    }

    public double getQuality() {
        return quality;
    }
}
