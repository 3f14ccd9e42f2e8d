// Replacement of the maker's attendance base module, written from its callers: the units of attendance items and quota sources.
package kd.wtc.wtbs.common.enums;

import java.util.Arrays;

public enum AttitemUnitEnum {

    DAY("day", "天"),
    HOUR("hour", "小时");

    private final String code;
    private final String description;

    AttitemUnitEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /** The unit of the code, or null. */
    public static AttitemUnitEnum of(String code) {
        return Arrays.stream(values()).filter(unit -> unit.code.equals(code)).findFirst().orElse(null);
    }

    public String getDescription() {
        return description;
    }
}
