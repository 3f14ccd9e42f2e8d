// Replacement of the maker's HR common module, written from its callers: date formatting handed on to commons-lang3.
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
