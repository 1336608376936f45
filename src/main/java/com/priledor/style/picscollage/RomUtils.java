/*
 * Detects the device's ROM type by reading vendor-specific system properties through the getprop
 * command, then falls back to Build.DISPLAY and finally to "unknown". Static state caches the
 * result: the first detector that finds a non-empty property sets romType and romVersion
 * permanently. Per-detector checked flags remember negative results so getprop is not rerun for
 * that detector. Once romType is non-null, isRom and getRomType answer from it without probing
 * again.
 */
package com.priledor.style.picscollage;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class RomUtils {

    private static String romType;
    private static String romVersion;

    private static boolean miuiChecked = false;
    private static boolean emuiChecked = false;
    private static boolean oppoChecked = false;
    private static boolean vivoChecked = false;
    private static boolean smartisanChecked = false;
    private static boolean displayChecked = false;

    public static boolean isRom(String type) {
        // Before any detection has happened, only the detector for the requested type runs, so a
        // device matching a different detector gets false and romType stays null; the display-name
        // case has no property and goes through the full getRomType chain.
        if (romType != null) {
            return romType.equals(type);
        } else {
            switch (type) {
                case "MIUI":
                    return isMiui();
                case "EMUI":
                    return isEmui();
                case "OPPO":
                    return isOppo();
                case "VIVO":
                    return isVivo();
                case "SMARTISAN":
                    return isSmartisan();
                case "FLYME":
                    return "FLYME".equals(getRomType());
                default:
                    return false;
            }
        }
    }

    public static String getRomType() {
        if (romType != null) {
            return romType;
        }

        // Short-circuit evaluation means the first detector in this order with a non-empty
        // property wins, and that detector has already set romType itself.
        if (isMiui() || isEmui() || isOppo() || isVivo() || isSmartisan()) {
            return romType;
        }
        // We use ro.build.display.id to know what's the flyme rom
        if (!displayChecked) {
            String displayId = Build.DISPLAY;
            // displayChecked is set only when Build.DISPLAY is empty; a non-empty value without
            // the marker falls through, but romType then becomes "unknown", so this block is not
            // reached again.
            if (TextUtils.isEmpty(displayId)) {
                displayChecked = true;
            } else {
                if (displayId.toUpperCase().contains("FLYME")) {
                    romType = "FLYME";
                    romVersion = displayId;
                    return romType;
                }
            }
        }

        // Once "unknown" is cached, later isRom calls compare against it and never probe again, so
        // every listed type returns false.
        romType = "unknown";
        romVersion = Build.MANUFACTURER;
        return romType;
    }

    private static boolean isMiui() {
        // A cached negative returns early; a positive result is instead answered by callers
        // checking romType first.
        if (miuiChecked) {
            return false;
        }
        String prop = readSystemProperty("ro.miui.ui.version.name");
        // TextUtils.isEmpty treats both null (getprop failed) and an empty output line as
        // "property absent".
        if (TextUtils.isEmpty(prop)) {
            miuiChecked = true;
            return false;
        } else {
            romType = "MIUI";
            romVersion = prop;
            return true;
        }
    }

    private static boolean isEmui() {
        if (emuiChecked) {
            return false;
        }
        String prop = readSystemProperty("ro.build.version.emui");
        if (TextUtils.isEmpty(prop)) {
            emuiChecked = true;
            return false;
        } else {
            romType = "EMUI";
            romVersion = prop;
            return true;
        }
    }


    private static boolean isOppo() {
        if (oppoChecked) {
            return false;
        }
        String prop = readSystemProperty("ro.build.version.opporom");
        if (TextUtils.isEmpty(prop)) {
            oppoChecked = true;
            return false;
        } else {
            romType = "OPPO";
            romVersion = prop;
            return true;
        }
    }

    private static boolean isVivo() {
        if (vivoChecked) {
            return false;
        }
        String prop = readSystemProperty("ro.vivo.os.version");
        if (TextUtils.isEmpty(prop)) {
            vivoChecked = true;
            return false;
        } else {
            romType = "VIVO";
            romVersion = prop;
            return true;
        }
    }

    private static boolean isSmartisan() {
        if (smartisanChecked) {
            return false;
        }

        String prop = readSystemProperty("ro.smartisan.version");
        if (TextUtils.isEmpty(prop)) {
            smartisanChecked = true;
            return false;
        } else {
            romType = "SMARTISAN";
            romVersion = prop;
            return true;
        }
    }

    private static String readSystemProperty(String propName) {
        BufferedReader is = null;
        String line = null;
        try {
            // Runs getprop as a separate process and keeps only its first output line; any exec or
            // read failure is logged and yields null.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            is = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = is.readLine();
        } catch (Exception ex) {
            Logger.error("ROM_UTILS", "Unable to read prop " + propName + ", exception msg = " + ex.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return line;
    }
}
