/*
 * Extends the running-app record with usage figures: time stamps and durations, memory, launch
 * count, resource loads, battery share, priority and importance. Parcelling appends these after
 * the running-app fields in a fixed order. estimateRunMinutes turns the battery share into a
 * cached estimate of running minutes.
 */
package com.tormerio.device.common;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.priledor.style.picscollage.BatteryInfo;

import java.util.Random;

/**
 * Holds information about one app usage.
 */
public class HSAppUsageInfo extends HSAppRunningInfo implements Parcelable {

    public long foregroundTime = 0;

    public long startTime = 0;

    public long endTime = 0;

    public long lastUsedTime = 0;

    public long totalUsageTime = 0;

    public long launchTime = 0;

    public long resumeTime = 0;

    /**
     * Distinct from lastUsedTime. This field is set to -1 by every constructor and is not
     * parcelled, while lastUsedTime is.
     */
    public long lastTimeUsed;

    public long memoryUsage = 0;

    public long cpuTime = 0;

    public long wakeLock = 0;

    public int launchCount = 0;

    public boolean isBackground = false;
    private int priority = -1;
    private int importance = -1;

    public HSAppUsageInfo() {
        lastTimeUsed = -1;
    }

    @Keep
    public HSAppUsageInfo(String appName) {
        super(appName);
        lastTimeUsed = -1;
    }

    public HSAppUsageInfo(Parcel in) {
        super(in);
        lastTimeUsed = -1;
        this.foregroundTime = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.launchTime = in.readLong();
        this.resumeTime = in.readLong();
        this.lastUsedTime = in.readLong();
        this.totalUsageTime = in.readLong();

        this.memoryUsage = in.readLong();
        // These floats are declared further down but travel between memoryUsage and launchCount.
        // cpuTime and wakeLock are one run's deltas and are not parcelled.
        this.cpuLoad = in.readFloat();
        this.networkUsage = in.readFloat();
        this.diskUsage = in.readFloat();
        this.batteryUsage = in.readFloat();
        this.batteryPercent = in.readFloat();

        this.launchCount = in.readInt();
        this.isBackground = in.readInt() == 1;
        this.priority = in.readInt();
        this.importance = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor read for read. Any new field needs the same position
        // on both sides.
        super.writeToParcel(dest, flags);
        dest.writeLong(foregroundTime);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(launchTime);
        dest.writeLong(resumeTime);
        dest.writeLong(lastUsedTime);
        dest.writeLong(totalUsageTime);
        dest.writeLong(memoryUsage);
        dest.writeFloat(cpuLoad);
        dest.writeFloat(networkUsage);
        dest.writeFloat(diskUsage);
        dest.writeFloat(batteryUsage);
        dest.writeFloat(batteryPercent);

        dest.writeInt(launchCount);
        dest.writeInt(isBackground ? 1 : 0);
        dest.writeInt(priority);
        dest.writeInt(importance);
    }

    /**
     * 0 means not yet estimated. It is not parcelled, so a copy rebuilt from a Parcel estimates
     * again.
     */
    private int runMinutes = 0;

    /**
     * Estimates the app's running minutes once and caches the result:
     * a random 3-5 on Android O and above, otherwise half of its battery share
     * of the remaining time, at least 1.
     */
    public final int estimateRunMinutes() {
        // Both branches leave runMinutes at 1 or more, so each instance computes the estimate
        // once.
        if (runMinutes <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // nextInt(3) yields 0 to 2, giving 3, 4 or 5 minutes.
                runMinutes = 3 + new Random().nextInt(3);
            } else {
                // For example, 3,600,000 remaining ms at a batteryPercent of 10 gives 360,000 ms.
                // Halving gives 180,000 ms, which divides down to 3 minutes, with fractions
                // truncated.
                float dur = BatteryInfo.SingletonHolder.getInstance().getRemainingMillis() * batteryPercent / 100f;
                dur = dur * 0.5f;

                runMinutes = Long.valueOf(Float.valueOf(dur).longValue() / 60L / 1000L).intValue();
                // A zero batteryPercent, or a share under one minute, gives 0, so it is raised to
                // 1.
                if (runMinutes <= 0) {
                    runMinutes = 1;
                }

            }

        }

        return runMinutes;
    }

    private float cpuLoad = 0.0f;
    private float networkUsage = 0.0f;
    private float diskUsage = 0.0f;

    public float batteryUsage = 0.0f;
    public float batteryPercent = 0.0f;

    public static final Creator<HSAppUsageInfo> CREATOR = new Creator<HSAppUsageInfo>() {
        @Override
        public HSAppUsageInfo createFromParcel(Parcel in) {
            return new HSAppUsageInfo(in);
        }

        @Override
        public HSAppUsageInfo[] newArray(int size) {
            return new HSAppUsageInfo[size];
        }
    };
}
