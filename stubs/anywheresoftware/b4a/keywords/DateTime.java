// Replacement of the B4A DateTime keywords: ticks (ms since epoch), process-wide date/time formats and time zone.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateTime {
    private static TimeZone timeZone = TimeZone.getDefault();
    private static String dateFormat = "MM/dd/yyyy";
    private static String timeFormat = "HH:mm:ss";

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static synchronized void setDateFormat(String pattern) {
        new SimpleDateFormat(pattern); // rejects an invalid pattern here
        dateFormat = pattern;
    }

    public static synchronized void setTimeFormat(String pattern) {
        new SimpleDateFormat(pattern);
        timeFormat = pattern;
    }

    public static synchronized String Date(long ticks) {
        SimpleDateFormat f = new SimpleDateFormat(dateFormat);
        f.setTimeZone(timeZone);
        return f.format(new Date(ticks));
    }

    // Offset of the current time zone from UTC, in hours, at the present moment.
    public static synchronized double getTimeZoneOffset() {
        return timeZone.getOffset(getNow()) / 3600000.0;
    }

    public static synchronized void SetTimeZone(double hours) {
        timeZone = new SimpleTimeZone((int) Math.round(hours * 3600000), "GMT" + (hours >= 0 ? "+" : "") + hours);
    }

    public static int GetYear(long ticks) {
        return field(ticks, Calendar.YEAR);
    }

    public static int GetMonth(long ticks) {
        return field(ticks, Calendar.MONTH) + 1;
    }

    public static int GetDayOfMonth(long ticks) {
        return field(ticks, Calendar.DAY_OF_MONTH);
    }

    public static int GetHour(long ticks) {
        return field(ticks, Calendar.HOUR_OF_DAY);
    }

    public static int GetMinute(long ticks) {
        return field(ticks, Calendar.MINUTE);
    }

    public static int GetSecond(long ticks) {
        return field(ticks, Calendar.SECOND);
    }

    private static synchronized int field(long ticks, int field) {
        Calendar c = Calendar.getInstance(timeZone);
        c.setTimeInMillis(ticks);
        return c.get(field);
    }
}
