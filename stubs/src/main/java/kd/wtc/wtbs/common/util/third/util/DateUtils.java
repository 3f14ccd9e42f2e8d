// Replacement of the maker's attendance base module, written from its callers: date helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Date;

public class DateUtils {

    /** Whether the two dates are equal down to the calendar field, e.g. Calendar.YEAR: the same year. */
    public static boolean truncatedEquals(Date date1, Date date2, int field) {
        return org.apache.commons.lang3.time.DateUtils.truncatedEquals(date1, date2, field);
    }
}
