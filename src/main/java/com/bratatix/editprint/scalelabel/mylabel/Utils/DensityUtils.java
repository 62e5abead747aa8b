/*
 * Converts dp to pixels by the display density, adding 0.5 before truncation to round.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.content.Context;

public class DensityUtils {

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
