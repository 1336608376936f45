/*
 * Extends the app record with process data: a main pid, an array of pids with a parallel array of
 * CPU usages, and a list of component names. In parcelled form, pid, pids and cpuUsages follow the
 * base fields, in the same order on both sides.
 */
package com.tormerio.device.common;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

public class HSAppRunningInfo extends HSAppInfo implements Parcelable {

    protected int pid = -1;
    protected int[] pids;
    protected double[] cpuUsages;

    /**
     * Not parcelled, so a copy rebuilt from a Parcel starts with an empty list.
     */
    public final List<ComponentName> componentNames = new ArrayList<>();

    @Keep
    public HSAppRunningInfo(String appName) {
        super(appName);
    }

    public HSAppRunningInfo() {

    }

    public final int[] getPids() {
        // Arrays are returned and stored by reference, not copied. Null is allowed and comes back
        // as null after a Parcel round trip.
        return pids;
    }

    public final void setPids(int[] pid) {
        this.pids = pid;
    }

    public final double[] getCpuUsages() {
        return cpuUsages;
    }

    public final void setCpuUsages(double[] cpuUsages) {
        this.cpuUsages = cpuUsages;
    }

    public final int getPid() {
        return pid;
    }

    public final void setPid(final int pid) {
        this.pid = pid;
    }

    public HSAppRunningInfo(Parcel in) {
        super(in);
        this.pid = in.readInt();
        this.pids = in.createIntArray();
        this.cpuUsages = in.createDoubleArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pid);
        dest.writeIntArray(pids);
        dest.writeDoubleArray(cpuUsages);
    }
    public static final Creator<HSAppRunningInfo> CREATOR = new Creator<HSAppRunningInfo>() {
        @Override
        public HSAppRunningInfo createFromParcel(Parcel in) {
            return new HSAppRunningInfo(in);
        }

        @Override
        public HSAppRunningInfo[] newArray(int size) {
            return new HSAppRunningInfo[size];
        }
    };
}
