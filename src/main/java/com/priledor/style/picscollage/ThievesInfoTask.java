package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;

public final class ThievesInfoTask extends BackgroundTask<HSAppUsageInfo, Integer, HSAppUsageInfo> {
    @Override
    public final HSAppUsageInfo doInBackground(HSAppUsageInfo... info) {
        return processInfo(info);
    }

    public ThievesInfoTask(Listener<Integer, HSAppUsageInfo> listener) {
        super(listener);
    }

    /**
     * Uses only the first argument, and null or empty input returns null. Each fill has its own
     * catch so one failure doesn't block the rest. isRunning is checked between steps, so a
     * cancelled task returns the app partly filled.
     */
    private HSAppUsageInfo processInfo(HSAppUsageInfo... info) {
        HSAppUsageInfo app = null;
        if (info != null && info.length > 0) {
            app = info[0];
        }
        if (app == null) {
            return null;
        } else if (!isRunning()) {
            return app;
        } else {
            // fill power data
            try {
                PowerState.fillPower(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isRunning()) {
                return app;
            }
    
            try {
                PowerState.fillMobile(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            if (!isRunning()) {
                return app;
            }
            // fill battery data
            try {
                PowerState.fillBattery(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return app;
    }
}
