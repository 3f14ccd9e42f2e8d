// Replacement of the maker's extension SDK, written from its callers: lets an extension supply the form that shows a bill.
package kd.sdk.wtc.wtss.business.homepage;

import kd.bos.form.FormShowParameter;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;

public class BeforeShowDetailPageEvent {

    private final WTCBillType billType;
    private final WTCApplyType applyType;
    /** An extension that sets a form id on it replaces the bill's own form. */
    private final FormShowParameter formShowParameter;

    public BeforeShowDetailPageEvent(WTCBillType billType, WTCApplyType applyType, FormShowParameter formShowParameter) {
        this.billType = billType;
        this.applyType = applyType;
        this.formShowParameter = formShowParameter;
    }

    public WTCBillType getBillType() {
        return billType;
    }

    public WTCApplyType getApplyType() {
        return applyType;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
