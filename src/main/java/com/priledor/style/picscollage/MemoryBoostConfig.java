/*
 * Memory boost values fixed at class load: the theme color, safe and danger percentages looked up
 * in ConfigManager with 50 and 60 passed alongside, and a shared mutable list of junk paths.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

public final class MemoryBoostConfig {


    public static final int accentColor = ThemeColors.getPrimaryColor();

    public static final int safePercent = ConfigManager.getInt(50, "Application", "Modules",
            "MemoryBoost", "SafePercent");
    public static final int dangerPercent = ConfigManager.getInt(60, "Application", "Modules",
            "MemoryBoost", "DangerPercent");

    public static final List<String> junkPaths = new ArrayList<>();

}
