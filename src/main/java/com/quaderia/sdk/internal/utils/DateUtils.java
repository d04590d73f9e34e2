/*
 * Builds Date values from epoch milliseconds, or from a month and day in the current year and the
 * default time zone.
 */
package com.quaderia.sdk.internal.utils;

import java.util.Calendar;
import java.util.Date;

/** Date helpers in the device's time zone. */
public final class DateUtils
{

    private DateUtils()
    {
    }

    public static Date toDate(long millis)
    {
        return new Date(millis);
    }

    /**
     * Midnight at the start of the given day of the current year. month is zero-based, as in
     * Calendar: dateOf(7, 1) is August 1st, dateOf(0, 31) January 31st.
     */
    public static Date dateOf(int month, int day)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), month, day, 0, 0, 0);
        // set() with six fields keeps the current milliseconds, so they are zeroed here to get an
        // exact midnight.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
