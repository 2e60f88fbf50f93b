package com.lantedor.android.core.util;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * android.resource URIs of the app's own resources, by resource id.
 */
public final class UriUtils {

    private UriUtils() {
    }

    public static Uri resourceUri(String resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + AppContextHolder.getContext().getPackageName() + "/" + resId);
    }

    /**
     * The resource id that resourceUri put in the URI, or -1.
     */
    public static int getRawResId(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
            return -1;
        }
        try {
            return Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
