/*
 * Holds the start time, start level and full-charge time of one charge, packs them with an end
 * time and level into a ChargeStats, and zeroes them on reset.
 */
package com.priledor.style.picscollage;

public final class ChargeSession {
    public long chargeStartTime;
    public int startLevel;
    public long fullTime;

    public final ChargeStats createReport(long endTime, int endLevel) {
        return new ChargeStats(this.chargeStartTime, this.startLevel, endTime, endLevel, this.fullTime);
    }

    public final void reset() {
        this.chargeStartTime = 0;
        this.startLevel = 0;
        this.fullTime = 0;
    }

    @Override
    public final String toString() {
        return "chargingTime = " + (System.currentTimeMillis() - this.chargeStartTime);
    }
}
