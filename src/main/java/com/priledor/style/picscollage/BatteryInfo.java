/*
 * Estimates the remaining battery time from the latest ACTION_BATTERY_CHANGED broadcast. The
 * constructor registers a receiver that keeps level, scale and levelPercent current.
 * getRemainingMillis treats each percent as one minute and scales that by a factor built from the
 * charge_full file, a curve over levelPercent, and the screen's pixel count scaled by the capacity
 * PowerProfile reports. Until the first broadcast arrives, levelPercent stays at 100.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class BatteryInfo {
    /**
     * Truncated to an int; 0 when the reflective lookup fails, which makes both the charge_full
     * ratio and the screen factor fall back to 1.
     */
    private int batteryCapacity = readBatteryCapacity();
    float levelPercent = 100.0f;
    int level = -1;
    int scale = -1;
    int voltage = -1;
    int temperature = -1;
    String technology = "Unknown";

    /**
     * Package-private path that SingletonHolder uses to reach the private constructor.
     */
    BatteryInfo(byte unused) {
        this();
    }

    private BatteryInfo() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        AppContext.getContext().registerReceiver(new BroadcastReceiver() {
            @Override public final void onReceive(Context context, Intent intent) {
                BatteryInfo.this.updateBatteryInfo(intent.getAction(), intent);
            }
        }, filter);
    }

    private void updateBatteryInfo(String action, Intent batteryIntent) {
        if (!(TextUtils.isEmpty(action) || !action.equals(Intent.ACTION_BATTERY_CHANGED))) {
            this.level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            this.scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            this.voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            this.temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            this.technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Example: level 45 with scale 100 gives 45.0; a missing level or scale (-1) keeps the
            // previous percent.
            if (this.level >= 0 && this.scale > 0) {
                this.levelPercent = (float) (this.level * 100) / this.scale;
            }
        }
    }

    public final long getRemainingMillis() {
        float estimate = computeEstimate();
        // At 0 percent the base is one minute instead of zero, so a flat battery still gets a
        // non-zero estimate.
        if (this.levelPercent == 0.0f) {
            return Float.valueOf(60000.0f * estimate).longValue();
        }
        // Example: at 50 percent with an estimate of 1.0, 50 * 60 * 1000 gives 3,000,000 ms, which
        // is 0 hours and 50 minutes.
        return Float.valueOf((this.levelPercent * 60.0f) * 1000.0f * estimate).longValue();
    }

    /**
     * Hours and leftover minutes come from the same formula, which is recomputed on each call.
     */
    public final long getRemainingHours() {
        return getRemainingMillis() / 3600000;
    }

    public final long getRemainingMinutes() {
        return (getRemainingMillis() % 3600000) / 60000;
    }

    private static int readBatteryCapacity() {
        try {
            // Reflection on an internal Android class; any failure there gives a capacity of 0.
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{AppContext.getContext()});
            return Double.valueOf((double) ((Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"battery.capacity"})).intValue()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("e:" + e.getMessage());
            return Double.valueOf(0.0d).intValue();
        }
    }

    private float computeEstimate() {
        return (readChargeFull() * getTemperatureFactor(this.levelPercent)) * getScreenFactor();
    }

    /**
     * Example: a charge_full value of 3000000 becomes 3000, and with a capacity of 3000 the ratio
     * is 1.0; a missing, unreadable, non-numeric or zero value, or a capacity of 0, also gives 1.
     */
    private float readChargeFull() {
        float ratio;
        File file = new File("/sys/class/power_supply/battery/charge_full");
        if (file.exists()) {
            BufferedReader reader = null;
            String value = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                value = reader.readLine();
            } catch (Exception e) {
                // unreadable file: fall back to the default factor below
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (value != null) {
                long chargeFull = 0L;
                try {
                    chargeFull = Long.parseLong(value) / 1000L;
                } catch (NumberFormatException e) {
                }
                if (chargeFull > 0L && this.batteryCapacity > 0) {
                    ratio = ((float) chargeFull) / ((float) this.batteryCapacity);
                } else {
                    ratio = 1.0f;
                }
            } else {
                ratio = 1.0f;
            }
        } else {
            ratio = 1.0f;
        }
        if (ratio <= 0.0f) {
            return 1.0f;
        }
        return ratio;
    }

    private float getScreenFactor() {
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The cube root falls as the pixel count grows and is exactly 1 when the pixel count
        // equals the constant; the result is then scaled by capacity over 3220.
        float ratio = ((float) Math.cbrt((double) (3.6864E06f / ((float) (height * width))))) * 1.0f;
        float factor = ((float) this.batteryCapacity) / 3220.0f;
        float screenFactor = ratio * factor;
        if (screenFactor <= 0.0f) {
            return 1.0f;
        }
        return screenFactor;
    }

    /**
     * Follows 6.5 + 2.925 * atan(percent / 25). Example: 25 percent gives 6.5 + 2.925 * 0.785,
     * about 8.80, and 100 percent about 10.38; 0 percent uses 11.7.
     */
    private static float getTemperatureFactor(float batteryLevelPercent) {
        float factor;
        if (batteryLevelPercent > 0.0f) {
            factor = Double.valueOf(6.5d + (Math.atan((double) (batteryLevelPercent / 25.0f)) * 2.924999952316284d)).floatValue();
        } else {
            factor = 11.7f;
        }
        if (factor <= 0.0f) {
            return 1.0f;
        }
        return factor;
    }

  /**
   * The instance, and with it the registered receiver, is created when getInstance is first
   * called.
   */
  public static final class SingletonHolder {
    private static final BatteryInfo instance = new BatteryInfo((byte) 0);

    public static BatteryInfo getInstance() {
      return instance;
    }
  }
}
