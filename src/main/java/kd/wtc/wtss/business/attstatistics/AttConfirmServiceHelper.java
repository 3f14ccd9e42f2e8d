package kd.wtc.wtss.business.attstatistics;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The attendance confirmation button of the home pages.
 */
public class AttConfirmServiceHelper {

    private static final AttConfirmServiceHelper INSTANCE = new AttConfirmServiceHelper();
    /** The confirm button, on the PC and the mobile home page alike. */
    private static final String BTN_ATTCON = "btn_attcon";

    private AttConfirmServiceHelper() {
    }

    public static AttConfirmServiceHelper instance() {
        return INSTANCE;
    }

    /**
     * Shows the confirm button when the personal period cached under "PerAttId" has a sent, effective
     * confirmation for the current user; hides it otherwise.
     */
    public void updateBtnAttConfirmVisible(IFormView view) {
        String perAttId = view.getPageCache().get("PerAttId");
        boolean pending = perAttId != null && new HRBaseServiceHelper("wtam_attconrecord").loadDynamicObjectArray(new QFilter[] {
            new QFilter("perattperiod", "=", Long.valueOf(perAttId)), new QFilter("status", "=", "A"),
            new QFilter("datastatus", "=", "1"), new QFilter("receiver", "=", RequestContext.get().getCurrUserId())}).length != 0;
        view.setVisible(pending, BTN_ATTCON);
    }

    /** The attendance confirmation bill (wtam_attconfirmbill) of the record, as stored now, with its entries; null when none. */
    public DynamicObject loadAttConfirmBillDyWithAttConfId(long attConfirmRecordId) {
        return new HRBaseServiceHelper("wtam_attconfirmbill").loadDynamicObject(new QFilter("attconrecord", "=", attConfirmRecordId));
    }
}
