package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.List;

/**
 * Listener for app junk cleaning. Only a failure has any effect, and it is logged as an error.
 */
public final class JunkCleaner$4 implements CleanTaskManager.AppJunkCleanListener {
    @Override
    public final void onSucceeded(List<HSAppJunkCache> cleanedCaches, long totalTrashSize) {
    }

    @Override
    public final void onFailed(int failCode, String failMsg) {
        Logger.error("HSAppJunkCache Clean Failed failCode:" + failCode + " failMsg:" + failMsg);
    }

    @Override
    public final void onStarted() {
    }
}
