/*
 * Holds a clean interval in milliseconds, read from config in seconds with a default of 120, and
 * tells whether the last real memory-boost clean falls inside it. The singleton carries no state
 * of its own. Every check reads the shared static cleanExpireTime, which is set when the class
 * loads and recomputed only by refresh().
 */
package com.priledor.style.picscollage;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

//用于判断在规定时间内是否进行了清理
public class CleanExpireChecker {
    public static long cleanExpireTime = readCleanExpireTime();
    private static CleanExpireChecker instance = null;

    private CleanExpireChecker() {

    }

    public static CleanExpireChecker getInstance() {
        if (instance == null) {
            synchronized (CleanExpireChecker.class) {
                if (instance == null) {
                    instance = new CleanExpireChecker();
                }
            }
        }
        return instance;
    }

    /**
     * The config value is in seconds, so the default of 120 becomes 120000 ms.
     */
    private static long readCleanExpireTime() {
        return ConfigManager.getInt(120,
                "Application",
                "Modules",
                "MemoryBoost",
                "CleanExpireTime") * 1000;
    }

    /** Reads the configured expire time again, so a changed config takes effect. */
    public static void refresh() {
        cleanExpireTime = readCleanExpireTime();
    }

    /**
     * The check is inclusive: a clean 120000 ms ago still counts as within the interval. A clean
     * 100 s ago with the default gives 100000 <= 120000, which is true.
     */
    public static boolean isWithinCleanInterval() {
        return System.currentTimeMillis() - NormalBoostProvider.getRealCleanTime() <= cleanExpireTime;
    }
}
