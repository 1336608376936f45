/*
 * Stores which menu tips have been shown, sharing one flag per menu group and keeping a separate
 * flag for other menu types.
 */
package com.priledor.style.picscollage;

import android.os.Build;

public final class ShowTipUtil {
    public static boolean supportsLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void markTipShown(String menuType) {
        menuType = toMenuGroup(menuType);
        // Because the key uses the group name, marking any eye menu as shown also marks the other
        // MENU_BEAUTY menus.
        SettingsStore.getInstance().putBoolean("has_showed" + menuType, true);
    }

    public static String toMenuGroup(String menuType) {
        // Types outside both groups come back unchanged, and a null type throws because a String
        // switch rejects null.
        switch (menuType) {
            case "MENU_EYE_LASH":
            case "MENU_EYEBROW":
            case "MENU_EYE_SHADOW":
            case "MENU_CONTACTS": {
                menuType = "MENU_BEAUTY";
                break;
            }
            case "MENU_MALE_ABS":
            case "MENU_PECS":
            case "MENU_FEMALE_ABS": {
                menuType = "MENU_BODY";
                break;
            }
        }
        return menuType;
    }

    public static boolean hasTipBeenShown(String menuType) {
        // The key is mapped through toMenuGroup, so a grouped menu's flag is found under
        // its group name.
        menuType = toMenuGroup(menuType);
        return SettingsStore.getInstance().getBoolean("has_showed" + menuType, false);
    }
}
