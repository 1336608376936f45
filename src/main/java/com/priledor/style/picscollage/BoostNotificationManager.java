package com.priledor.style.picscollage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The boost notification's settings and listeners: how many hours after the first use it may
 * first come, and who hears that it was shown or clicked.
 */
public final class BoostNotificationManager {
    private static final BoostNotificationManager INSTANCE = new BoostNotificationManager();

    public HoursProvider hoursProvider;
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface HoursProvider {
        int getHoursFromFirstUse();
    }

    public interface Listener {
        void onClicked();

        void onShown();
    }

    private BoostNotificationManager() {
    }

    public static BoostNotificationManager getInstance() {
        return INSTANCE;
    }
}
