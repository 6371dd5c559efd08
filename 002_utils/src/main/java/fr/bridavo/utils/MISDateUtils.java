package fr.bridavo.utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers.
 * <p>
 * Text formats: dates <code>dd/MM/yyyy</code>, date and time
 * <code>dd/MM/yyyy HH:mm:ss,SSS</code>, time of day <code>HH:mm</code>; a time given to
 * {@link #setTimeOfDate(Date, String)} is <code>HH:mm:ss,SSS</code>. Weeks are ISO weeks
 * (Monday first, week 1 holds the first Thursday).
 */
public class MISDateUtils {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private static final String DATE_AND_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss,SSS";

    private static final String TIME_FORMAT = "HH:mm";

    private static final String FULL_TIME_FORMAT = "HH:mm:ss,SSS";

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private MISDateUtils() {
    }

    /**
     * One week of a date range: its first and last day (no time), ISO week number and the year
     * that week belongs to.
     */
    public static class Week implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Date startDate;
        private final Date endDate;
        private final int week;
        private final int year;

        public Week(Date startDate, Date endDate, int week, int year) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.week = week;
            this.year = year;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public int getWeek() {
            return week;
        }

        public int getYear() {
            return year;
        }

        public String toString() {
            return "Week " + week + "/" + year + " [" + dateToString(startDate) + " - " + dateToString(endDate) + "]";
        }
    }

    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.UK);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(4);
        cal.setTime(date);
        return cal;
    }

    private static SimpleDateFormat strictFormat(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setLenient(false);
        return sdf;
    }

    // ----------------------------------------------------------------- formatting

    /** @return the date as dd/MM/yyyy, "" for null */
    public static String dateToString(Date date) {
        return dateToString(date, DATE_FORMAT);
    }

    /** @return the date in the given SimpleDateFormat pattern (English names), "" for null */
    public static String dateToString(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /** @return the date as dd/MM/yyyy HH:mm:ss,SSS, "" for null */
    public static String dateAndTimeToString(Date date) {
        return dateToString(date, DATE_AND_TIME_FORMAT);
    }

    /** @return the date in the given pattern, "" for null */
    public static String dateAndTimeToString(Date date, String format) {
        return dateToString(date, format);
    }

    /** @return the time of day as HH:mm, null for null */
    public static String timeToString(Date date) {
        return date == null ? null : dateToString(date, TIME_FORMAT);
    }

    /** @return the English name of the day ("Monday"...), null for null */
    public static String getDayOfWeekAsText(Date date) {
        return date == null ? null : dateToString(date, "EEEE");
    }

    // ----------------------------------------------------------------- parsing

    /** @return the dd/MM/yyyy text as a date; null for blank */
    public static Date stringToDate(String s) throws ParseException {
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        return strictFormat(DATE_FORMAT).parse(s.trim());
    }

    /** @return the dd/MM/yyyy text as a java.sql.Date; null for blank */
    public static java.sql.Date stringToSQLDate(String s) throws ParseException {
        Date date = stringToDate(s);
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    /**
     * Fails with an IllegalArgumentException unless both texts are dd/MM/yyyy dates and the first
     * is not after the second.
     */
    public static void assertRange(String startDate, String endDate) {
        try {
            Date start = stringToDate(startDate);
            Date end = stringToDate(endDate);
            MISCheckUtils.checkDateOrder(start, end, "startDate");
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date range: " + startDate + " - " + endDate, e);
        }
    }

    // ----------------------------------------------------------------- parts

    /** @return the year */
    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** @return the month, 1 to 12 */
    public static int getMonthOfYear(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    /** @return the ISO week number, 1 to 53 */
    public static int getWeekOfDate(Date date) {
        return calendar(date).get(Calendar.WEEK_OF_YEAR);
    }

    /** @return the day of the year, 1 to 366 */
    public static int getDayOfYear(Date date) {
        return calendar(date).get(Calendar.DAY_OF_YEAR);
    }

    /** @return true on Saturday and Sunday */
    public static boolean isDayOnWeekend(Date date) {
        int day = calendar(date).get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /** @return true if startDate &lt;= date &lt;= endDate (false if one is null) */
    public static boolean isDateInRange(Date date, Date startDate, Date endDate) {
        if (date == null || startDate == null || endDate == null) {
            return false;
        }
        return !date.before(startDate) && !date.after(endDate);
    }

    /** @return the number of calendar days from date1 to date2 (negative if date2 is earlier) */
    public static int calculateDaysBetweenDates(Date date1, Date date2) {
        Calendar c1 = calendar(removeTimeFromDate(date1));
        Calendar c2 = calendar(removeTimeFromDate(date2));
        // offsets keep daylight-saving days at 24 hours
        long t1 = c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
        long t2 = c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
        return (int) Math.round((t2 - t1) / (double) MILLIS_PER_DAY);
    }

    /** @return as {@link #calculateDaysBetweenDates(Date, Date)}, null if a date is null */
    public static Integer getDaysBetweenDates(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return null;
        }
        return Integer.valueOf(calculateDaysBetweenDates(date1, date2));
    }

    /**
     * @return the ISO weeks touching [startDate, endDate]; the first and last are cut to the range
     *         (days without time)
     */
    public static Week[] getWeeksOfRange(Date startDate, Date endDate) {
        MISCheckUtils.checkDateOrder(startDate, endDate, "startDate");
        Date last = removeTimeFromDate(endDate);
        List<Week> weeks = new ArrayList<Week>();
        Date day = removeTimeFromDate(startDate);
        while (!day.after(last)) {
            Calendar cal = calendar(day);
            int week = cal.get(Calendar.WEEK_OF_YEAR);
            // the ISO year of the week is the year of its Thursday
            Calendar thursday = calendar(day);
            thursday.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            int year = thursday.get(Calendar.YEAR);
            Calendar sunday = calendar(day);
            sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            Date end = sunday.getTime().after(last) ? last : removeTimeFromDate(sunday.getTime());
            weeks.add(new Week(day, end, week, year));
            day = rollDateByDay(end, 1);
        }
        return weeks.toArray(new Week[weeks.size()]);
    }

    // ----------------------------------------------------------------- arithmetic

    /** @return the day of the date at 00:00:00.000, null for null */
    public static Date removeTimeFromDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** @return today as a java.sql.Date (current instant) */
    public static java.sql.Date getTodayAsSQLDate() {
        return new java.sql.Date(System.currentTimeMillis());
    }

    private static Date roll(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    /** @return the date moved by days (may be negative), null for null */
    public static Date rollDateByDay(Date date, int days) {
        return roll(date, Calendar.DAY_OF_MONTH, days);
    }

    /** @return the date moved by months (may be negative), null for null */
    public static Date rollDateByMonth(Date date, int months) {
        return roll(date, Calendar.MONTH, months);
    }

    /** @return the date moved by hours and minutes (may be negative), null for null */
    public static Date rollDateByHourAndMinute(Date date, int hours, int minutes) {
        return roll(roll(date, Calendar.HOUR_OF_DAY, hours), Calendar.MINUTE, minutes);
    }

    /** @return as {@link #rollDateByHourAndMinute(Date, int, int)}, as a java.sql.Timestamp */
    public static java.sql.Timestamp rollSQLDateByHourAndMinute(Date date, int hours, int minutes) {
        Date result = rollDateByHourAndMinute(date, hours, minutes);
        return result == null ? null : new java.sql.Timestamp(result.getTime());
    }

    /** @return the day of date with the time of the HH:mm:ss,SSS text */
    public static Date setTimeOfDate(Date date, String time) throws ParseException {
        return setTimeOfDate(date, time, FULL_TIME_FORMAT);
    }

    /**
     * @return the day of date with the time of the text read with the format; a time past
     *         24:00 (e.g. "24:00") falls on the next day
     */
    public static Date setTimeOfDate(Date date, String time, String format) throws ParseException {
        return setTimeOfDay(date, time, format, false);
    }

    /**
     * @return the day of date (one day later if nextDay) with the time of the text read with
     *         the format
     */
    public static Date setTimeOfDay(Date date, String time, String format, boolean nextDay) throws ParseException {
        MISCheckUtils.assertParam(date, "date");
        long offset = timeOffset(time, format);
        Calendar cal = Calendar.getInstance();
        cal.setTime(removeTimeFromDate(date));
        if (nextDay) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // set the fields rather than adding milliseconds, so that daylight-saving days keep the wall-clock time
        cal.add(Calendar.DAY_OF_MONTH, (int) (offset / MILLIS_PER_DAY));
        long rest = offset % MILLIS_PER_DAY;
        cal.set(Calendar.HOUR_OF_DAY, (int) (rest / 3600000L));
        cal.set(Calendar.MINUTE, (int) (rest / 60000L % 60));
        cal.set(Calendar.SECOND, (int) (rest / 1000L % 60));
        cal.set(Calendar.MILLISECOND, (int) (rest % 1000L));
        return cal.getTime();
    }

    /**
     * @return true if the time text read with the format is 24:00 or later, i.e. it already
     *         falls on the next day
     */
    public static boolean isTimeChangingDay(String time, String format) throws ParseException {
        return timeOffset(time, format) >= MILLIS_PER_DAY;
    }

    /** @return the time text as milliseconds since midnight (hours may exceed 23) */
    private static long timeOffset(String time, String format) throws ParseException {
        if (time == null) {
            throw new ParseException("No time given", 0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        sdf.setLenient(true);
        Date parsed = sdf.parse(time.trim());
        return parsed.getTime();
    }
}
