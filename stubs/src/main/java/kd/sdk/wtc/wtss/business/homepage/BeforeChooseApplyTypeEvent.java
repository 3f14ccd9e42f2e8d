// Replacement of the maker's extension SDK, written from its callers: asks an extension whether to offer the apply-for choice.
package kd.sdk.wtc.wtss.business.homepage;

import kd.sdk.wtc.wtbs.common.enums.WTCBillType;

public class BeforeChooseApplyTypeEvent {

    private final WTCBillType billType;
    /** Null leaves the decision to the bill's own setting. */
    private Boolean showChoices;

    public BeforeChooseApplyTypeEvent(WTCBillType billType) {
        this.billType = billType;
    }

    public WTCBillType getBillType() {
        return billType;
    }

    public Boolean getShowChoices() {
        return showChoices;
    }

    public void setShowChoices(Boolean showChoices) {
        this.showChoices = showChoices;
    }
}
