package com.priledor.style.picscollage;

public final class JunkCleaner$2 implements MediaMonitorManager.AppSysCacheCleanObserver {

    /**
     * Only failures are reported. The first argument is printed under the label failCode.
     */
    @Override
    public final void onFailed(int cleanedCount, String errorMsg) {
        Logger.error("HSAppSysCache External Clean Failed failCode:" + cleanedCount + " failMsg:" + errorMsg);
    }


    @Override
    public final void onStarted() {
    }

    @Override
    public final void onFinished() {
    }
}
