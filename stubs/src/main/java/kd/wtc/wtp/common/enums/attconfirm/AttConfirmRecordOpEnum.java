// Replacement of the maker's attendance processing module, written from its callers: what an operation does to attendance confirmation records.
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConfirmRecordOpEnum {
    COMFIRM
}
