/*
 * Formats charge durations and clock times for the charging report. formatElapsed splits
 * milliseconds into days, hours and minutes for a string resource, and cuts out the day part when
 * it is zero. formatClock prints H:mm and appends month.day when the day differs from today.
 */
package com.priledor.style.picscollage;

import java.util.Calendar;

public final class TimeFormat {
    public static String formatElapsed(long millis) {
        // Example: 5,400,000 ms is 90 minutes, giving minTime 30, hours 1, hourTime 1 and dayTime
        // 0. Leftover seconds are truncated.
        long minutes = millis / 1000 / 60;
        long minTime = minutes % 60;
        long hours = minutes / 60;
        long hourTime = hours % 24;
        long dayTime = hours / 24;
        // The day value is prefixed with a marker so its field can be located in the formatted text.
        String result = AppContext.get().getString(R.string.charging_report_overcharge_time,
                new StringBuilder("1000500000").append(String.valueOf(dayTime)).toString(),
                String.valueOf(hourTime), String.valueOf(minTime));
        if (dayTime == 0) {
            // Without days, drop the day field together with its surrounding unit text.
            for (int i = 0; i < result.length(); i++) {
                if (result.startsWith("1000", i)) {
                    int digitStart;
                    // Walks back over any digits just before the marker so they are dropped too;
                    // digitStart ends on the last kept character.
                    for (digitStart = i - 1; digitStart >= 0; digitStart--) {
                        if (!isDigitChar(result.charAt(digitStart))) {
                            break;
                        }
                    }
                    // Skips the marker and day digits, then the unit text after them, up to the
                    // next digit, which starts the hour value.
                    while (i < result.length() && isDigitChar(result.charAt(i))) {
                        i++;
                    }
                    while (i < result.length() && !isDigitChar(result.charAt(i))) {
                        i++;
                    }
                    return result.substring(0, digitStart + 1) + result.substring(i, result.length());
                }
            }
        }
        // With a nonzero day, or if the marker is not found, only the marker is stripped and the
        // day number stays.
        return result.replace("1000500000", "");
    }

    private static boolean isDigitChar(char c) {
        return c >= '0' && c <= '9';
    }

    static String formatClock(long clock) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(clock);
        StringBuilder timeStrBuilder = new StringBuilder();
        // The hour is not zero-padded, while minutes below 10 get a leading 0, giving 9:05 rather
        // than 9:5.
        timeStrBuilder.append(time.get(Calendar.HOUR_OF_DAY)).append(":");
        int min = time.get(Calendar.MINUTE);
        if (min < 10) {
            timeStrBuilder.append("0");
        }
        timeStrBuilder.append(min);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);
        int dayOfMonth = time.get(Calendar.DAY_OF_MONTH);
        // Only the day of month is compared with today. Calendar months are zero-based, hence the
        // +1, so March 4 gives "9:05(3.4)".
        if (dayOfMonth != dayOfMonthNow) {
            timeStrBuilder.append("(").append(time.get(Calendar.MONTH) + 1).append(".").append(dayOfMonth).append(")");
        }
        return timeStrBuilder.toString();
    }
}
