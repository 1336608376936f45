/*
 * Decides whether the current time falls inside a daily window given as "HH:mm" start and end
 * strings. Each string is attached to today's date and parsed to epoch milliseconds in the default
 * time zone. The result is compared with System.currentTimeMillis(), and a window that crosses
 * midnight is shifted by a day.
 */
package com.priledor.style.picscollage;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings({"UnusedDeclaration", "unused"})
public final class TimeSectionUtils {

    public static String dateFormat = "yyyy-MM-dd";
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm";

    public static boolean isInTimeSection(String startTime, String endTime) {
        long sectionStartTime = parseTimeOfToday(startTime);
        long sectionEndTime = parseTimeOfToday(endTime);
        long nowTime = System.currentTimeMillis();
        // An unparseable start or end comes back as 0, and the check then passes, so a bad window
        // never blocks.
        if (sectionStartTime == 0 || sectionEndTime == 0) {
            return true;
        }
        // For a window crossing midnight, like "22:00" to "02:00", the end moves 24 hours later,
        // to 02:00 the next day; before today's end, the start moves 24 hours earlier instead.
        if (sectionStartTime > sectionEndTime) {
            if (nowTime < sectionEndTime) {
                sectionStartTime -= 1000 * 60 * 60 * 24;
            } else {
                sectionEndTime += 1000 * 60 * 60 * 24;
            }
        }
        // Both bounds are exclusive, so exactly at the start or end millisecond the result is
        // false. With "22:00" to "02:00" at 12:00, the end moves to 02:00 tomorrow, and 12:00 is
        // before the 22:00 start, so the result is false.
        if (sectionStartTime < nowTime && sectionEndTime > nowTime) {
            Logger3.info("Autopilot:true,sectionStartTime：" + sectionStartTime + "\nsectionEndTime" + sectionEndTime + "\nnow time：" + nowTime);
            return true;
        }
        Logger3.info("Autopilot:false,sectionStartTime：" + sectionStartTime + "\nsectionEndTime" + sectionEndTime + "\nnow time：" + nowTime);
        return false;
    }

    private static long parseTimeOfToday(String time) {
        try {
            // Any parse failure, including a null time, ends in the catch and returns 0.
            SimpleDateFormat dateTimeSdf = new SimpleDateFormat(dateTimeFormat);
            SimpleDateFormat dateSdf = new SimpleDateFormat(dateFormat);
            String today = dateSdf.format(new Date());
            return dateTimeSdf.parse(today + " " + time).getTime();
        } catch (Throwable e) {
            return 0;
        }
    }

}
