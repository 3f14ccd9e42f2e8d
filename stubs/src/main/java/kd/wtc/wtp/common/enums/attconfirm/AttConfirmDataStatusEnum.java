// Replacement of the maker's attendance processing module, written from its callers: whether an attendance confirmation record is in force (wtam_attconrecord.datastatus).
package kd.wtc.wtp.common.enums.attconfirm;

import java.util.Arrays;

public enum AttConfirmDataStatusEnum {
    EFFECT("1"), INVALID("0"), NOTEFFECT("2");

    private final String code;

    AttConfirmDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The constant with the code, or null. */
    public static AttConfirmDataStatusEnum of(String code) {
        return Arrays.stream(values()).filter(e -> e.code.equals(code)).findFirst().orElse(null);
    }
}
