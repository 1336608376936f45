/*
 * Holds one charging session as start and end times and percentages, plus the time the battery
 * reached full, and derives three figures from them. The over-charge figure is zero unless a
 * full-charge time was recorded. The percentage gain is never negative, and toString prints all
 * three figures on separate lines.
 */
package com.priledor.style.picscollage;

import java.io.Serializable;

public final class ChargeStats implements Serializable {
    /**
     * Time units are whatever the creator passes; each getter only subtracts them, so all times
     * must share one unit and one origin.
     */
    final long startTime;
    private final int startPercentage;
    final long endTime;
    final int endPercentage;
    final long fullChargeTime;

    ChargeStats(long startTime, int startPercentage, long endTime, int endPercentage, long fullChargeTime) {
        this.startTime = startTime;
        this.startPercentage = startPercentage;
        this.endTime = endTime;
        this.endPercentage = endPercentage;
        this.fullChargeTime = fullChargeTime;
    }

    public final long getOverChargingDuration() {
        // A fullChargeTime of 0 means full charge was never reached. For example, fullChargeTime
        // 1000 and endTime 4000 give 3000.
        if (this.fullChargeTime == 0L) {
            return 0L;
        } else {
            long duration = this.endTime - this.fullChargeTime;
            return duration;
        }
    }

    public final int getChargingPercentage() {
        int percentage = this.endPercentage - this.startPercentage;
        // The gain is clamped at zero, so start 80 and end 75 give 0 rather than -5.
        return percentage >= 0 ? this.endPercentage - this.startPercentage : 0;
    }

    public final long getChargingDuration() {
        long duration = this.endTime - this.startTime;
        return duration;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("getOverChargingDuration = ").append(this.getOverChargingDuration()).append("\n");
        builder.append("getChargingPercentage = ").append(this.getChargingPercentage()).append("\n");
        builder.append("getChargingDuration = ").append(this.getChargingDuration());
        return builder.toString();
    }
}
