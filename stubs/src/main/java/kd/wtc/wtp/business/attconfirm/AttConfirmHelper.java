// Replacement of the maker's attendance processing module, written from its callers: rules on attendance confirmation records.
package kd.wtc.wtp.business.attconfirm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;

public class AttConfirmHelper {

    private static final AttConfirmHelper INSTANCE = new AttConfirmHelper();

    public static AttConfirmHelper getInstance() {
        return INSTANCE;
    }

    /** Whether another record of the same file and dates was confirmed and has since become invalid. */
    public boolean checkLastRecordInvalidAndReconfirmed(AttConfirmRecordModel model) {
        DynamicObject row = Store.find("wtam_attconrecord", model.getId());
        return row != null && !Store.query("wtam_attconrecord", new QFilter("id", "!=", model.getId()),
            new QFilter("attfile", "=", row.getLong("attfile.id")), new QFilter("startdate", "=", row.getDate("startdate")),
            new QFilter("enddate", "=", row.getDate("enddate")),
            new QFilter("datastatus", "=", AttConfirmDataStatusEnum.INVALID.getCode()),
            new QFilter("confirmtime", "is not null", null)).isEmpty();
    }
}
