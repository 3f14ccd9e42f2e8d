// Replacement of the maker's attendance processing module, written from its callers: whether an attendance confirmation record is in force (wtam_attconrecord.datastatus).
package kd.wtc.wtp.common.enums.attconfirm;

import java.util.Arrays;

import kd.bos.dataentity.MultiLangEnumBridge;

public enum AttConfirmDataStatusEnum {
    EFFECT("1", "有效"), INVALID("0", "已失效"), NOTEFFECT("2", "未生效");

    private final String code;
    private final String text;

    AttConfirmDataStatusEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getName() {
        return new MultiLangEnumBridge(text, "AttConfirmDataStatusEnum_" + code, "wtc-wtp-common");
    }

    /** The constant with the code, or null. */
    public static AttConfirmDataStatusEnum of(String code) {
        return Arrays.stream(values()).filter(e -> e.code.equals(code)).findFirst().orElse(null);
    }
}
