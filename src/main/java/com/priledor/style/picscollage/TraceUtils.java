package com.priledor.style.picscollage;

import android.support.v4.os.TraceCompat;

/**
 * Marks the animation path work in the system trace. Sections nest: each endSection closes the
 * section begun last, whose name it repeats.
 */
public final class TraceUtils {

    public static void beginSection(String section) {
        TraceCompat.beginSection(section);
    }

    public static void endSection(String section) {
        TraceCompat.endSection();
    }
}
