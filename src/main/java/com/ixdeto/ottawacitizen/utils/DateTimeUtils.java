package com.ixdeto.ottawacitizen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeUtils {
    // Variables to show date and time
    public static final long ONE_SECOND = 1000;
    public static final long SECONDS = 60;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long MINUTES = 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long HOURS = 24;
    /**
     * 24 × 60 × 60 × 1000 = 86400000 milliseconds.
     */
    public static final long ONE_DAY = ONE_HOUR * 24;
    // time format
    public static final String FORMAT_DATE_LONG = "EEEE, MMM d, yyyy, h:mm a";
    /**
     * Named for Eastern time; the id given to TimeZone is "America/Toronto".
     */
    public static final String EST_TIMEZONE = "America/Toronto";

    private DateTimeUtils() {
    }

    /**
     * Formats a duration using only its largest whole unit, like "1 DAY" or "5 HOURS".
     * 
     * @param duration
     *            A time duration
     * @return The String formatted duration
     */
    public static String millisToLongDHMS(long duration) {
        StringBuilder res = new StringBuilder();
        long temp = 0;

        // Anything under one second, including negative values, is reported as "0 SECONDS".
        if (duration >= ONE_SECOND) {
            temp = duration / ONE_DAY;

            if (temp > 0) {
                // Each branch returns right after building its text, so this subtraction has no
                // effect on the result.
                duration -= temp * ONE_DAY;
                // Only the largest whole unit is kept, e.g. 90000000 ms is 1 day and gives "1
                // DAY", dropping the remaining hour.
                res.append(temp).append(" DAY").append(temp > 1 ? "S" : "");
                return res.toString();
            }

            temp = duration / ONE_HOUR;

            if (temp > 0) {
                duration -= temp * ONE_HOUR;
                res.append(temp).append(" HOUR").append(temp > 1 ? "S" : "");
                return res.toString();
            }

            temp = duration / ONE_MINUTE;

            if (temp > 0) {
                duration -= temp * ONE_MINUTE;
                res.append(temp).append(" MINUTE").append(temp > 1 ? "S" : "");
                return res.toString();
            }

            temp = duration / ONE_SECOND;

            if (temp > 0) {
                res.append(temp).append(" SECOND").append(temp > 1 ? "S" : "");
                return res.toString();
            }

        } else {
            return "0 SECONDS";
        }

        return res.toString();

    }

    /**
     * Get the date in long format: EEEE, MMM d, yyyy, h:mm a.
     * taking care of server and device timezones.
     * 
     * @param date
     *            The date you want to format to the long format
     * @return The String representation of the date in long format
     */
    public static String formattedDateLong(Date date) {
        // Using a Toronto time zone Calendar object.
        Calendar serverTime = new GregorianCalendar(TimeZone.getTimeZone(EST_TIMEZONE));
        serverTime.setTime(date);

        // converting to default Calendar (with default TZ)
        Calendar estTime = new GregorianCalendar();
        // Copying the instant keeps the same moment; the time zone of either Calendar has no
        // effect on the millisecond value.
        estTime.setTimeInMillis(serverTime.getTimeInMillis());

        // The formatter uses the device default time zone and locale, so the printed time is local
        // to the device.
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_LONG);

        return sdf.format(new Date(estTime.getTimeInMillis()));
    }

}
