package kd.wtc.wtss.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The team quota pages' unit texts, by the unit code of the quota source (wtp_quotasource.unit).
 */
public class TeamQuotaListMobConstants {

    public static final Map<String, String> UNITMAP = new HashMap<>();

    static {
        UNITMAP.put("day", "天");
        UNITMAP.put("hour", "小时");
    }
}
