package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("homekey".equals(intent.getStringExtra("reason")) && DesktopTipsPrefs.getPreferences().getBoolean(
                        "desktop_tips_content_user_enabled_" + DesktopTipsPrefs.TipContentType.WOULD_YOU_RATHER.name(), true)) {
                    WouldYouRatherActivity.start(context);
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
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
