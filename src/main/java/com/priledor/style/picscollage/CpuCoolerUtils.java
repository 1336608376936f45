/*
 * Maps the current CPU temperature to a color and a hint string using two configurable thresholds,
 * which default to 55 and 60 degrees.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;

public final class CpuCoolerUtils {

    public static SettingsStore getPrefs() {
        return SettingsStore.createWithName(
                AppContext.getContext(),
                "optimizer_cpu_cooler");
    }

    /**
     * Uses the same three bands as getStateHint, and each upper bound is exclusive: with the
     * defaults, 54 gives the cool theme color, 57 gives yellow and 60 gives red.
     */
    public static int getTemperatureColor() {
        final float temp = CpuTemperatureProvider.getInstance().getCpuTemperature();
        if (temp < getLowToMiddleThreshold()) {
            return ThemeColors.getCoolColor();
        } else if (temp < getMiddleToHighThreshold()) {
            return ContextCompat.getColor(AppContext.getContext(), AppResources3.ColorRes.primary_yellow);
        } else {
            return ContextCompat.getColor(AppContext.getContext(), AppResources3.ColorRes.primary_red);
        }
    }

    /**
     * Formats cpu_state_hint with the band's state string as its argument.
     */
    public static String getStateHint(final Context context) {
        final float temp = CpuTemperatureProvider.getInstance().getCpuTemperature();
        if (temp < getLowToMiddleThreshold()) {
            return context.getString(
                    AppResources3.StringRes.cpu_state_hint,
                    context.getString(AppResources3.StringRes.cpu_state_cool)
            );
        } else if (temp < getMiddleToHighThreshold()) {
            return context.getString(
                    AppResources3.StringRes.cpu_state_hint,
                    context.getString(AppResources3.StringRes.cpu_state_overheated)
            );
        } else {
            return context.getString(
                    AppResources3.StringRes.cpu_state_hint,
                    context.getString(AppResources3.StringRes.cpu_state_extremely_heated)
            );
        }
    }

    /**
     * Passes 60 as the default for the config path below.
     */
    private static int getMiddleToHighThreshold() {
        return ConfigManager.getInt(
                60,
                new String[]{"Application", "Modules", "CPUCooler", "TemperatureLimit", "MiddleToHigh"});
    }

    /**
     * Passes 55 as the default. If it is configured at or above MiddleToHigh, everything below
     * MiddleToHigh falls in the cool band and the middle band never applies.
     */
    private static int getLowToMiddleThreshold() {
        return ConfigManager.getInt(
                55,
                new String[]{"Application", "Modules", "CPUCooler", "TemperatureLimit", "LowToMiddle"});
    }
}
