// Replacement of the maker's attendance base module, written from its callers: date helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/** Days are dates at midnight; a range's last day is that day at midnight. */
public class WTCDateUtils {

    public static String date2Str(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }

    /** The text as a date, or null when it is null or does not fit the pattern (e.g. "null"). */
    public static Date str2Date(String text, String pattern) {
        try {
            return text == null ? null : DateUtils.parseDateStrictly(text, pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getBeginDayOfYear(Date date) {
        return DateUtils.truncate(date, Calendar.YEAR);
    }

    public static Date getEndDayOfYear(Date date) {
        return DateUtils.addDays(DateUtils.addYears(getBeginDayOfYear(date), 1), -1);
    }

    public static Date getBeginDayOfMonth(Date date) {
        return DateUtils.truncate(date, Calendar.MONTH);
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
