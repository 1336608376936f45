/*
 * Decides whether the lock-screen page applies: either smart charging is on while the charger is
 * plugged in, or smart locker is on.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import com.bridazo.test.module.setting.SettingProvider;

/**
 * 判断是否启用锁屏页面
 */
public final class LockScreenPolicy {
    public static boolean isScreenLockEnabled(Context context) {
        return (SettingProvider.isSmartChargingOpened2(context) && BatteryMonitor.getInstance().isPlugged()) ||
                SettingProvider.isSmartLockerOpened(context);
    }
}
