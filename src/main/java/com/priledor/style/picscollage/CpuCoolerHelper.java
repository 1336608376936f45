/*
 * Groups CPU-cooler helpers: a lazily created singleton that holds a shared list of app memory
 * entries, plus static checks and conversions. The due and running checks read the last scan time
 * and session state from CpuContentProvider. The random level is written back to the provider.
 * Colour and icon share the same 40 and 30 temperature thresholds, so they always pick the same
 * tier.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.text.format.DateUtils;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.module.cpucooler.CpuContentProvider;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolerHelper {
    /**
     * volatile makes the instance built inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile CpuCoolerHelper instance;
    /**
     * One list shared by every caller of getInstance.
     */
    public List<HSAppMemory> appMemories = new ArrayList<>();

    private CpuCoolerHelper() {
    }

    public static CpuCoolerHelper getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CpuCoolerHelper.class) {
                if (instance == null) {
                    instance = new CpuCoolerHelper();
                }
            }
        }
        return instance;
    }

    public static boolean isCoolingDue() {
        // Two minutes is 120000 ms; a scan 90 s ago is not due, and one exactly 120 s ago is.
        long invalidTime = DateUtils.MINUTE_IN_MILLIS * 2;
        return System.currentTimeMillis() - CpuContentProvider.getLastScanTime() >= invalidTime;
    }

    public static boolean isCoolerNotRunning() {
        // Reports not running when the provider says the clean result is not valid in this
        // session.
        return !CpuContentProvider.isCleanResultValidInSession();
    }

    // Random level from 1 to 4
    public static int generateRandomLevel() {
        double value = Math.random() * 100;
        // value lies in [0, 100); for example 57.3 % 4 = 1.3, plus 1 gives 2.3, which truncates to
        // 2, so results are 1 to 4.
        int level = (int) (value % 4 + 1);
        // The level is stored as the cooldown temperature before it is returned.
        CpuContentProvider.setCooldownTemperature(level);
        return level;
    }

    public static int getNotificationColor(int cooldownTemperature) {
        Context context = AppContext.getContext();
        // 40 and above is red, 30 to 39 yellow, and anything lower blue; for example 35 gives
        // yellow.
        if (cooldownTemperature >= 40) {
            return ContextCompat.getColor(context, AppResources3.ColorRes.cpu_cooler_notification_red);
        } else if (cooldownTemperature >= 30) {
            return ContextCompat.getColor(context, AppResources3.ColorRes.cpu_cooler_notification_yellow);
        }

        return ContextCompat.getColor(context, AppResources3.ColorRes.cpu_cooler_notification_blue);
    }

    public static int getNotificationIcon(int cooldownTemperature) {
        // Same thresholds as getNotificationColor, so icon and colour always agree.
        if (cooldownTemperature >= 40) {
            return AppResources3.DrawableRes.cpu_cooler_notification_red_svg;
        } else if (cooldownTemperature >= 30) {
            return AppResources3.DrawableRes.cpu_cooler_notification_yellow_svg;
        }

        return AppResources3.DrawableRes.cpu_cooler_notification_blue_svg;
    }

    public static float celsiusToFahrenheit(float celsius) {
        // For example, 40 °C gives 40 × 1.8 + 32 = 104 °F.
        return celsius * 1.8f + 32;
    }
}
