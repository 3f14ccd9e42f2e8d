package kd.wtc.wtss.common.enums;

import java.util.Arrays;

/**
 * The units of the statistics and their texts.
 */
public enum UnitDataEnum {

    DAY("day", "天"),
    HOUR("hour", "小时"),
    MINUTE("minute", "分钟"),
    TIMES("times", "次");

    private final String code;
    private final String desc;

    UnitDataEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The text of a unit code; a unit already held as its text is returned as it is. */
    public static String getRetDesc(String unit) {
        return Arrays.stream(values()).filter(u -> u.code.equals(unit)).map(u -> u.desc).findFirst().orElse(unit);
    }
}
