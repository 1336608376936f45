package com.priledor.style.picscollage;

/**
 * Which usage monitors weigh in the app usage scores: each is on unless the remote config turns it
 * off (Application/Modules/ThievesAndMonitor/NAME/Enable, beside the data monitor's settings).
 */
public final class MonitorConfig {

    private MonitorConfig() {
    }

    private static boolean enabled(String monitor) {
        return ConfigManager.getBoolean(true, "Application", "Modules", "ThievesAndMonitor", monitor, "Enable");
    }

    public static boolean cpuMonitor() {
        return enabled("CpuMonitor");
    }

    public static boolean trafficMonitor() {
        return enabled("DataMonitor");
    }

    public static boolean wakelockMonitor() {
        return enabled("WakelockMonitor");
    }
}
