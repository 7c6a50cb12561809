/*
 * Tests whether a millisecond timestamp falls on the current calendar day, using the default time
 * zone and locale of Calendar.getInstance.
 */
package com.jalralin.dialog;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    /**
     * The latest instant a Date can hold, Long.MAX_VALUE milliseconds after the epoch.
     */
    public static Date maxDate = new Date(Long.MAX_VALUE);

    /**
     * Returns whether the given timestamp falls on the current day.
     * @param timestamp time in milliseconds
     * @return true if it is today
     */
    public static boolean isToday(long timestamp) {
        Date date = new Date(timestamp);
        Logger.d("DateUtils", "isToday=" + isSameDay(date));
        return isSameDay(date);
    }

    private static boolean isSameDay(Date date) {
        Date date2 = Calendar.getInstance().getTime();

        if (date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Days match when era, year and day-of-year all agree, so 23:59 and 00:01 of the next day
        // differ while any two times within one day match.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
}
