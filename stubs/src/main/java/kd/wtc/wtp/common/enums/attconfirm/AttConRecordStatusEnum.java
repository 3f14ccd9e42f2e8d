// Replacement of the maker's attendance processing module, written from its callers: the status of an attendance confirmation record (wtam_attconrecord.status).
package kd.wtc.wtp.common.enums.attconfirm;

import java.util.Arrays;

public enum AttConRecordStatusEnum {
    SEND("A"), CONFIRM("B"), OVERDUE("C"), REVOKE("D");

    private final String code;

    AttConRecordStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The constant with the code, or null. */
    public static AttConRecordStatusEnum of(String code) {
        return Arrays.stream(values()).filter(e -> e.code.equals(code)).findFirst().orElse(null);
    }
}
