/*
 * Turns the time between two millisecond timestamps into a coarse bucket label, and returns "0"
 * when the end is before the begin.
 */
package com.priledor.style.picscollage;

public final class DurationFormatter {

    public static String formatDuration(long beginTime, long endTime) {
        long duration = endTime - beginTime;
        if (duration < 0) {
            return "0";
        }

        // Integer division truncates, so 3999 ms is 3 s and gives "0~3s", while 4000 ms gives
        // "4~10s". Exactly 30 s falls in "11~30s".
        long seconds = duration / 1000;
        if (seconds <= 3) {
            return "0~3s";
        } else if (seconds <= 10) {
            return "4~10s";
        } else if (seconds <= 30) {
            return "11~30s";
        } else if (seconds <= 60) {
            return "30s~60s";
        } else if (seconds <= 90) {
            return "1m~1.5m";
        } else if (seconds <= 120) {
            return "1.5m~2m";
        } else if (seconds <= 150) {
            return "2m~2.5m";
        } else if (seconds <= 180) {
            return "2.5m~3m";
        } else {
            return "3m+";
        }
    }
}
