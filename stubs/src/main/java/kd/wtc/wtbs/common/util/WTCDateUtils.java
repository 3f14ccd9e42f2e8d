// Replacement of the maker's attendance base module, written from its callers: date helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/** Days are dates at midnight; a range's last day is that day at midnight. */
public class WTCDateUtils {

    /** The date as text; null for a null date. */
    public static String date2Str(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    /**
     * The date the text starts with, as SimpleDateFormat reads it ("yyyy" reads "2026-03-01" as 2026-01-01), or null
     * when it is null or does not start with the pattern (e.g. "null").
     */
    public static Date str2Date(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date moved by the days; null for a null date. */
    public static Date addDays(Date date, int days) {
        return date == null ? null : DateUtils.addDays(date, days);
    }

    /** The date's day at midnight. */
    public static Date getZeroDate(Date date) {
        return DateUtils.truncate(date, Calendar.DATE);
    }

    /** The date's day at midnight. */
    public static Date getDayBegin(Date date) {
        return DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date getNextDate(Date date) {
        return DateUtils.addDays(date, 1);
    }

    public static Date getBeginDayOfYear(Date date) {
        return DateUtils.truncate(date, Calendar.YEAR);
    }

    public static Date getEndDayOfYear(Date date) {
        return DateUtils.addDays(DateUtils.addYears(getBeginDayOfYear(date), 1), -1);
    }

    public static Date getBeginDayOfYear() {
        return getBeginDayOfYear(new Date());
    }

    public static Date getEndDayOfYear() {
        return getEndDayOfYear(new Date());
    }

    /** The text as a date; text that does not fit the pattern throws. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        return DateUtils.parseDateStrictly(text, pattern);
    }

    /** The last second of the date's day. */
    public static Date getDayEndTime(Date date) {
        return DateUtils.addSeconds(DateUtils.addDays(DateUtils.truncate(date, Calendar.DATE), 1), -1);
    }

    public static Date getEndDayOfMonth(Date date) {
        return DateUtils.addDays(DateUtils.addMonths(getBeginDayOfMonth(date), 1), -1);
    }

    public static Date getBeginDayOfMonth(Date date) {
        return DateUtils.truncate(date, Calendar.MONTH);
    }

    /** The days from the first to the last, both included. */
    public static List<Date> getDateRange(Date first, Date last) {
        List<Date> days = new ArrayList<>();
        for (Date day = first; !day.after(last); day = DateUtils.addDays(day, 1)) {
            days.add(day);
        }
        return days;
    }

    /** The first day of a "yyyy-MM" month. */
    public static Date getBeginDayOfMonth(String yearMonth) {
        return str2Date(yearMonth, "yyyy-MM");
    }

    /** The last day of a "yyyy-MM" month. */
    public static Date getLastDayOfMonth(String yearMonth) {
        return DateUtils.addDays(DateUtils.addMonths(getBeginDayOfMonth(yearMonth), 1), -1);
    }
}
