/*
 * Process-wide static switches for junk cleaning, each false until set.
 */
package com.priledor.style.picscollage;

public final class JunkCleanFlags {

    public static boolean sHasScanned;
    public static boolean sCleaning;
    public static boolean sShowAd;
}
