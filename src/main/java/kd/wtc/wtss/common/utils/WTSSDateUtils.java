package kd.wtc.wtss.common.utils;

import java.time.LocalDate;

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
}
