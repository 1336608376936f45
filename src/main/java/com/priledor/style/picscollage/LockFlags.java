package com.priledor.style.picscollage;

/**
 * Process-wide flag holder; enabled starts false until a caller sets it.
 */
public final class LockFlags {

    public static boolean enabled;
}
