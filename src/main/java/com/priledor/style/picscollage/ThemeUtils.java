/*
 * Resolves a theme attribute to the resource id it refers to.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {

    public static int getThemeResourceId(final Context context, int attr) {
        final TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final resource.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
