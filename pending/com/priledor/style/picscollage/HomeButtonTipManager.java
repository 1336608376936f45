package com.priledor.style.picscollage;

import android.content.Context;

/**
 * Keeps the desktop tips that may follow a home button press ("HomeButton" placement, see
 * DesktopTipsActivity) ready: the tip content is parsed once at startup, so
 * WouldYouRatherActivity.start finds it loaded.
 */
public final class HomeButtonTipManager {
    private static volatile HomeButtonTipManager instance;

    public final Context context;

    private HomeButtonTipManager(Context context) {
        this.context = context.getApplicationContext();
        TipEligibility.getInstance();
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
