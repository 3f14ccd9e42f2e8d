// Replacement of the maker's attendance processing module, written from its callers: the status of an attendance confirmation record (wtam_attconrecord.status).
package kd.wtc.wtp.common.enums.attconfirm;

import java.util.Arrays;

import kd.bos.dataentity.MultiLangEnumBridge;

public enum AttConRecordStatusEnum {
    SEND("A", "未确认"), CONFIRM("B", "已确认"), OVERDUE("C", "已超期"), REVOKE("D", "已撤销");

    private final String code;
    private final String text;

    AttConRecordStatusEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getName() {
        return new MultiLangEnumBridge(text, "AttConRecordStatusEnum_" + code, "wtc-wtp-common");
    }

    /** The constant with the code, or null. */
    public static AttConRecordStatusEnum of(String code) {
        return Arrays.stream(values()).filter(e -> e.code.equals(code)).findFirst().orElse(null);
    }
}
