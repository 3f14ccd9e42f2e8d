// Replacement of the maker's extension SDK, written from its callers: the kinds of attendance bill.
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCBillType {
    VACATION, OVERTIME, BUSINESSTRIP, SUPPLEMENTSIGN
}
