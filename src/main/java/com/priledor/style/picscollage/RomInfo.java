package com.priledor.style.picscollage;

/**
 * The vendor ROM as a number, and which ROM families need which default-camera guide. The ROM is
 * read once, through RomUtils.
 */
public final class RomInfo {
    public static final int ROM_UNKNOWN = 0;
    public static final int ROM_MIUI = 1;
    public static final int ROM_EMUI = 2;
    public static final int ROM_OPPO = 3;
    public static final int ROM_VIVO = 4;
    public static final int ROM_SMARTISAN = 5;
    // Flyme grants floating windows in its own security app, which Settings.canDrawOverlays
    // doesn't see.
    public static final int ROM_FLYME = 10;

    private static int romType = -1;

    // Stock Android shows the system resolver for the camera intent from Lollipop on.
    public static final boolean resolverRomSinceLollipop = getRomType() == ROM_UNKNOWN;
    public static final boolean resolverRomSinceKitKat = false;
    public static final boolean resolverRomLollipopMr1ToM = false;
    public static final boolean selectLauncherRom = false;
    public static final boolean reverseStepsRomOnLollipop = false;
    public static final boolean reverseStepsRomOnLollipopMr1 = false;
    public static final boolean otherReverseStepsRomOnLollipopMr1 = false;
    // ColorOS and Funtouch OS don't let the user pick a default camera.
    public static final boolean setDefaultUnsupportedRom = getRomType() == ROM_OPPO || getRomType() == ROM_VIVO;

    public static synchronized int getRomType() {
        if (romType < 0) {
            switch (RomUtils.getRomType()) {
                case "MIUI":
                    romType = ROM_MIUI;
                    break;
                case "EMUI":
                    romType = ROM_EMUI;
                    break;
                case "OPPO":
                    romType = ROM_OPPO;
                    break;
                case "VIVO":
                    romType = ROM_VIVO;
                    break;
                case "SMARTISAN":
                    romType = ROM_SMARTISAN;
                    break;
                case "FLYME":
                    romType = ROM_FLYME;
                    break;
                default:
                    romType = ROM_UNKNOWN;
                    break;
            }
        }
        return romType;
    }
}
