/*
 * Scales dp by display density and adds 0.5 before truncating, so 3dp at 1.5 gives 4.5+0.5 = 5.
 */
package com.lantedor.android.core.util;

import android.content.Context;

/**
 * Screen density conversions.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
