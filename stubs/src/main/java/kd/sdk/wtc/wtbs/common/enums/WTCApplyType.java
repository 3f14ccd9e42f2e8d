// Replacement of the maker's extension SDK, written from its callers: whom a bill is applied for.
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCApplyType {
    SELF, OTHER
}
