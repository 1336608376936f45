package com.priledor.style.picscollage;

import android.content.Context;

/**
 * Shows the desktop tip that follows a home button press ("HomeButton" placement, see
 * DesktopTipsActivity): the tip content is parsed once at startup, so WouldYouRatherActivity.start
 * finds it loaded, and a press of the home key opens the would-you-rather tip unless the user
 * turned it off from its menu.
 */
public final class HomeButtonTipManager {
    private static volatile HomeButtonTipManager instance;

    public final Context context;

    private HomeButtonTipManager(Context context) {
        this.context = context.getApplicationContext();
        TipEligibility.getInstance();
    }

    /** The home key was pressed (the application's HomeKeyReceiver tells): the would-you-rather tip opens unless the user turned it off. */
    public void onHomeKeyPressed() {
        if (DesktopTipsPrefs.getPreferences().getBoolean(
                "desktop_tips_content_user_enabled_" + DesktopTipsPrefs.TipContentType.WOULD_YOU_RATHER.name(), true)) {
            WouldYouRatherActivity.start(context);
        }
    }

    public static HomeButtonTipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeButtonTipManager.class) {
                if (instance == null) {
                    instance = new HomeButtonTipManager(context);
                }
            }
        }
        return instance;
    }
}
