package com.priledor.style.picscollage;

import android.app.PendingIntent;

/**
 * Holds what the app-lock promotion shares between its screens: the topic and event names the
 * application sets for the current experiment, and the pending alarm of the recommendation push
 * (cancelled once app lock is enabled).
 */
public final class AppLockManager {

    public interface PromotionInfo {
        String getTopic();

        String getSwitchEvent();

        String getAlertViewEvent();

        String getAlertClickEvent();

        String getPushViewEvent();

        String getPushClickEvent();

        String getEnableSuccessEvent();

        String getUnlockPageViewEvent();

        String getGuideShowEvent();

        String getGuideClickedEvent();

        String getDonePageViewEvent();

        String getDonePageEnableClickedEvent();
    }

    private static final AppLockManager INSTANCE = new AppLockManager();

    public PromotionInfo promotionInfo;
    public PendingIntent pendingIntent;

    private AppLockManager() {
    }

    public static AppLockManager getInstance() {
        return INSTANCE;
    }
}
