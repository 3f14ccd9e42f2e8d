package kd.wtc.wtss.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The fixed use-date ranges of the quota filter (field usedate) and their labels.
 */
public class QuotaListMobFilterConstants {

    public static final Map<String, String> USEDATEMAP = new HashMap<>();

    static {
        USEDATEMAP.put("today", "今天");
        USEDATEMAP.put("thismonth", "本月");
        USEDATEMAP.put("thisyear", "本年");
    }
}
