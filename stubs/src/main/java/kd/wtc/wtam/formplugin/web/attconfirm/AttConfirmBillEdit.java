// Replacement of the maker's attendance management module, written from its callers: the confirmation bill's confirm operation.
package kd.wtc.wtam.formplugin.web.attconfirm;

import java.util.Collections;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmProxyOpServiceImpl;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;

public class AttConfirmBillEdit extends AbstractFormPlugin {

    /** confirm confirms the record of the param attConfirmBillId (a record id); a refusal is shown as a tip. */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        if (!"confirm".equals(evt.getOperateKey())) {
            return;
        }
        AttConfirmRecordOpParam param = new AttConfirmRecordOpParam();
        Number recordId = getView().getFormShowParameter().getCustomParam("attConfirmBillId");
        param.setAttConfirmRecordIds(Collections.singleton(recordId.longValue()));
        AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(param);
        AttConfirmRecordModel result = param.getAttConfirmRecordModelList().get(0);
        if (result.getOpStatus()) {
            getView().showSuccessNotification(AttConfirmKDString.getSuccessTips());
        } else {
            getView().showTipNotification(result.getMsg());
        }
    }
}
