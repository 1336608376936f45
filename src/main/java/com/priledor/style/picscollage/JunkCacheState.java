/*
 * Holds the latest junk scan: public lists of the items found by kind, plus the ScanState result
 * and the time it was stored. setResult records the result and stamps the time, isValid compares
 * the time elapsed since then with a configured expiry, and clear empties everything and resets
 * the stamp. Callers fill the lists directly; setResult does not touch them.
 */
package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.ArrayList;
import java.util.List;

public final class JunkCacheState {
    public List<HSAppJunkCache> appJunkCaches = new ArrayList<>();

    public List<HSCommonFileCache> commonFileCaches = new ArrayList<>();

    public List<HSAppSysCache> appSysCaches = new ArrayList<>();

    /**
     * Null until setResult runs and again after clear; getResult hides the null from callers.
     */
    private JunkScanManager.ScanState cachedResult;

    /**
     * 0 means no result is stored, so isValid then measures the elapsed time from the epoch.
     */
    private long lastScanTime = 0;
    public List<HSPathFileCache> pathFileCaches = new ArrayList<>();
    public List<HSAppMemory> appMemories = new ArrayList<>();

    final void setResult(JunkScanManager.ScanState junkScanState) {
        // The stamp is taken when the result is stored, not when the scan started.
        this.lastScanTime = System.currentTimeMillis();
        this.cachedResult = junkScanState;
    }

    public final JunkScanManager.ScanState getResult() {
        if (cachedResult == null) {
            // A fresh empty ScanState is built on each call and not kept, so changes a caller
            // makes to it are lost.
            return new JunkScanManager.ScanState();
        } else {
            return cachedResult;
        }
    }

    // The configured expire time is in minutes
    public final boolean isValid() {
        // Example: a configured value of 5 gives 5 * 60 * 1000 = 300000 ms, so a result stored 4
        // minutes ago is valid and one stored 6 minutes ago is not.
        return System.currentTimeMillis() - this.lastScanTime
                < ConfigManager.getInt(2, new String[]{"Application", "Modules", "Junk", "ExpireTime"}) * 60 * 1000;
    }

    public final void clear() {
        this.cachedResult = null;
        this.lastScanTime = 0;

        // The lists are emptied in place, so any reference a caller still holds also becomes
        // empty.
        this.commonFileCaches.clear();
        this.appSysCaches.clear();
        this.appMemories.clear();
        this.appJunkCaches.clear();
        this.pathFileCaches.clear();
    }
}
