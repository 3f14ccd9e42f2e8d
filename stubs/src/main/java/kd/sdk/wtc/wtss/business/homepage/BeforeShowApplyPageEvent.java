// Replacement of the maker's extension SDK, written from its callers: lets an extension supply the apply form to show.
package kd.sdk.wtc.wtss.business.homepage;

import kd.bos.form.FormShowParameter;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;

public class BeforeShowApplyPageEvent {

    private final WTCBillType billType;
    private final WTCApplyType applyType;
    /** An extension that sets a form id on it replaces the default apply form. */
    private final FormShowParameter formShowParameter;

    public BeforeShowApplyPageEvent(WTCBillType billType, WTCApplyType applyType, FormShowParameter formShowParameter) {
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
