/*
 * Holds one process-wide shake sensor and the listener that reacts to shakes. The listener ignores
 * shakes while the screen is off. Otherwise it logs the shake, launches a memory boost and plays a
 * vibration pattern. The private constructor attaches the listener to the sensor and starts
 * listening only when isUserDisabled returns true for the stored user control flag.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Vibrator;

public class ShakeBoostManager {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built manager to other
     * threads.
     */
    private static volatile ShakeBoostManager instance;
    public ShakeSensor shakeSensor;
    public ShakeSensor.ShakeListener shakeListener = new ShakeSensor.ShakeListener() {
        @Override
        public final void onShake() {
            if (!DeviceUtils.isScreenOn()) {
                Logger.debug("ShakeBoostManager", "screen is off!");
            } else {
                Analytics.logEvent("shaketoboost_shaked");
                // The topic event needs the tracker's config for its category and event name, so
                // it is skipped while no config is set.
                if (ShakeToBoostTracker.getInstance().config != null) {
                    EventTracker.logTopicEvent(ShakeToBoostTracker.getInstance().config.category(),
                            ShakeToBoostTracker.getInstance().config.shakedEvent());
                }

                BoostLauncher.launchMemoryBoost(AppContext.getContext(), "boost_from_shake");
                Vibrator v = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);

                if (v != null) {
                    // The pattern alternates off and on durations in milliseconds, starting with a
                    // 100 ms delay; a repeat index of -1 plays it once.
                    v.vibrate(new long[]{100, 100, 100, 100, 700, 500}, -1);
                }
            }
        }
    };

    public static ShakeBoostManager getInstance() {
        if (instance == null) {
            synchronized (ShakeBoostManager.class) {
                if (instance == null) {
                    instance = new ShakeBoostManager();
                }
            }
        }

        return instance;
    }

    private ShakeBoostManager() {
        this.shakeSensor = new ShakeSensor();

        if (ShakeBoostGuideUtils.isUserDisabled(AppContext.getContext())) {
            this.shakeSensor.shakeListener = this.shakeListener;
            this.shakeSensor.startListening();
        }

    }
}
