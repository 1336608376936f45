/*
 * Converts a dp count to whole pixels with the app context's display density, rounding to the
 * nearest int.
 */
package com.priledor.style.picscollage;

import android.util.TypedValue;

public final class DensityUtils {

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppContext.getContext().getResources().getDisplayMetrics()));
    }
}
