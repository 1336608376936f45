/*
 * Tests whether two millisecond timestamps fall on the same calendar day in the device's default
 * time zone by comparing year and day of year.
 */
package com.priledor.style.picscollage;

import java.util.Calendar;

public final class DateUtils2 {

	public static boolean isSameDay(final long date1, final long date2) {
		final Calendar calendar1 = Calendar.getInstance();
		final Calendar calendar2 = Calendar.getInstance();
		calendar1.setTimeInMillis(date1);
		calendar2.setTimeInMillis(date2);
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

}
