// Replacement of the maker's attendance base module, written from its callers: dates shown in the user's format.
package kd.wtc.wtbs.common.util;

import java.util.Date;

public class WTCInteDateUtil {

    /** The date in the user's date format, which here is yyyy-MM-dd. */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return WTCDateUtils.date2Str(date, "yyyy-MM-dd");
    }
}
