package kd.wtc.wtss.common.utils;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Dates of the self-service pages.
 */
public class WTSSDateUtils {

    private WTSSDateUtils() {
    }

    /** Yesterday as "yyyy-MM-dd": the latest day whose attendance data is complete. */
    public static String getLastDateString() {
        return LocalDate.now().minusDays(1).toString();
    }

    /** Yesterday at midnight: the latest day whose attendance data is complete. */
    public static Date getLastDate() {
        return DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), -1);
    }
}
