// Replacement of the maker's attendance processing module, written from its callers: an operation on attendance confirmation records, and its outcome.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.List;
import java.util.Set;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

public class AttConfirmRecordOpParam {

    private Set<Long> attConfirmRecordIds;
    /** Filled by the operation: one model a record, with its opStatus and msg. */
    private List<AttConfirmRecordModel> attConfirmRecordModelList;

    /** Confirm is the only operation there is: the op is not kept. */
    public void setOp(AttConfirmRecordOpEnum op) {
    }

    public Set<Long> getAttConfirmRecordIds() {
        return attConfirmRecordIds;
    }

    public void setAttConfirmRecordIds(Set<Long> attConfirmRecordIds) {
        this.attConfirmRecordIds = attConfirmRecordIds;
    }

    public List<AttConfirmRecordModel> getAttConfirmRecordModelList() {
        return attConfirmRecordModelList;
    }

    public void setAttConfirmRecordModelList(List<AttConfirmRecordModel> attConfirmRecordModelList) {
        this.attConfirmRecordModelList = attConfirmRecordModelList;
    }
}
