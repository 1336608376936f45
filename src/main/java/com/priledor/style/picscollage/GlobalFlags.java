/*
 * Holds one static switch, false until some other code sets it.
 */
package com.priledor.style.picscollage;

public final class GlobalFlags {
    public static boolean enabled;
}
