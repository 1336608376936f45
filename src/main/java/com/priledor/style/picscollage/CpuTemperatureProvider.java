package com.priledor.style.picscollage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU temperature, in degrees Celsius, from the kernel's thermal zones. The hottest zone
 * wins; a zone that reports millidegrees is scaled down. Without a readable zone it gives 0.
 */
public final class CpuTemperatureProvider {
    private static final String THERMAL_DIR = "/sys/class/thermal";

    private static volatile CpuTemperatureProvider instance;

    public static CpuTemperatureProvider getInstance() {
        if (instance == null) {
            synchronized (CpuTemperatureProvider.class) {
                if (instance == null) instance = new CpuTemperatureProvider();
            }
        }
        return instance;
    }

    private CpuTemperatureProvider() {
    }

    public float getCpuTemperature() {
        File[] zones = new File(THERMAL_DIR).listFiles();
        float hottest = 0.0f;
        if (zones == null) {
            return hottest;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            float value = readTemperature(new File(zone, "temp"));
            if (value > hottest) {
                hottest = value;
            }
        }
        return hottest;
    }

    private static float readTemperature(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null) {
                return 0.0f;
            }
            float value = Float.parseFloat(line.trim());
            return value > 1000.0f ? value / 1000.0f : value;
        } catch (IOException | NumberFormatException e) {
            return 0.0f;
        }
    }
}
