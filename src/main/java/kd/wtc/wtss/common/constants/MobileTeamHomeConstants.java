package kd.wtc.wtss.common.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys of the team home pages.
 */
public class MobileTeamHomeConstants {

    /** The code of a quick application (see StaffPCAppConfigConstants) -> its entry on the PC team home. */
    public static final Map<String, String> QUICK_LAUNCH_MAP = new LinkedHashMap<>();

    static {
        QUICK_LAUNCH_MAP.put("A", "vacationflex");
        QUICK_LAUNCH_MAP.put("B", "overtimeflex");
        QUICK_LAUNCH_MAP.put("C", "swshiftflex");
        QUICK_LAUNCH_MAP.put("D", "travelflex");
        QUICK_LAUNCH_MAP.put("E", "signflex");
    }

    private MobileTeamHomeConstants() {
    }
}
