// Replacement of the maker's attendance processing module, written from its callers: confirms attendance confirmation records.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.host.Store;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;

public class AttConfirmProxyOpServiceImpl {

    private static final AttConfirmProxyOpServiceImpl INSTANCE = new AttConfirmProxyOpServiceImpl();

    public static AttConfirmProxyOpServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Confirms each record (the only operation there is): a sent, effective record of the current user becomes
     * confirmed now. The param gets one model a record, with opStatus and, on failure, msg.
     */
    public void opAttConfirmRecord(AttConfirmRecordOpParam param) {
        List<AttConfirmRecordModel> models = new ArrayList<>();
        for (Long id : param.getAttConfirmRecordIds()) {
            DynamicObject row = Store.find("wtam_attconrecord", id);
            String msg = refusal(row);
            if (msg == null) {
                row.set("status", AttConRecordStatusEnum.CONFIRM.getCode());
                row.set("confirmtime", new Date());
                Store.save(row);
            }
            AttConfirmRecordModel model = new AttConfirmRecordModel();
            model.setId(id);
            model.setOpStatus(msg == null);
            model.setMsg(msg);
            models.add(model);
        }
        param.setAttConfirmRecordModelList(models);
    }

    private static String refusal(DynamicObject row) {
        if (row == null) {
            return ResManager.loadKDString("考勤确认记录不存在。", "AttConfirmProxyOpServiceImpl_0", "wtc-wtp-business");
        }
        if (row.getLong("receiver.id") != RequestContext.get().getCurrUserId()) {
            return ResManager.loadKDString("只能确认发送给您的考勤确认记录。", "AttConfirmProxyOpServiceImpl_1", "wtc-wtp-business");
        }
        if (!AttConfirmDataStatusEnum.EFFECT.getCode().equals(row.getString("datastatus"))
            || !AttConRecordStatusEnum.SEND.getCode().equals(row.getString("status"))) {
            return ResManager.loadKDString("考勤确认记录已确认、超期、撤销或失效，不能确认。", "AttConfirmProxyOpServiceImpl_2", "wtc-wtp-business");
        }
        return null;
    }
}
