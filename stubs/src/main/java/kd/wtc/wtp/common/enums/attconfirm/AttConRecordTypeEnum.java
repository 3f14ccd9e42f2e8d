// Replacement of the maker's attendance processing module, written from its callers: what an attendance confirmation record covers (wtam_attconrecord.type).
package kd.wtc.wtp.common.enums.attconfirm;

import java.util.Arrays;

public enum AttConRecordTypeEnum {
    BY_DATE("1"), BY_PERIOD("2");

    private final String code;

    AttConRecordTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The constant with the code, or null. */
    public static AttConRecordTypeEnum of(String code) {
        return Arrays.stream(values()).filter(e -> e.code.equals(code)).findFirst().orElse(null);
    }
}
