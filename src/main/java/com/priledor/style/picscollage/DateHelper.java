package com.priledor.style.picscollage;

import java.util.Calendar;
import java.util.Date;

public final class DateHelper {

    public static long getLastWeekEndMillis() {
        Date now = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date lastWeekDate = cal.getTime();

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        startCal.setTime(lastWeekDate);
        endCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DATE), 23, 59, 59);
        endCal.set(Calendar.MILLISECOND, 0);

        return endCal.getTime().getTime();
    }
}
