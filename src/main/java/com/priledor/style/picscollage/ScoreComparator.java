package com.priledor.style.picscollage;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.Comparator;

final class ScoreComparator implements Comparator {

    final ScoreCallback outer;

    ScoreComparator(ScoreCallback outer) {
        this.outer = outer;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        HSAppUsageInfo ll = (HSAppUsageInfo) lhs;
        HSAppUsageInfo rr = (HSAppUsageInfo) rhs;

        // The arguments are swapped so larger batteryUsage sorts first. Float.compare puts NaN at the front
        // here.
        return Float.compare(rr.batteryUsage, ll.batteryUsage);
    }
}
