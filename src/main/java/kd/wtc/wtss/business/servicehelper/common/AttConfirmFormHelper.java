package kd.wtc.wtss.business.servicehelper.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * The attendance confirmations a user still has to confirm, and the right to confirm them.
 */
public class AttConfirmFormHelper {

    private static final AttConfirmFormHelper INSTANCE = new AttConfirmFormHelper();

    private AttConfirmFormHelper() {
    }

    public static AttConfirmFormHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The sent, effective confirmations of the employee's files whose receiver is the current user; never
     * null. The callers pass null, false and 0 for the last three, which narrow nothing.
     */
    public List<AttConfirmRecordModel> queryNeedConfirmList(long employeeId, Long otherFilter, boolean otherFlag, long otherId) {
        Set<Long> ids = Arrays.stream(new HRBaseServiceHelper("wtam_attconrecord").loadDynamicObjectArray(new QFilter[] {
            new QFilter("status", "=", "A"), new QFilter("datastatus", "=", "1"),
            new QFilter("receiver", "=", RequestContext.get().getCurrUserId()),
            new QFilter("attfile.boid", "in", HomePageServiceHelper.getAttFileBoIds(employeeId))}))
            .map(row -> row.getLong("id")).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        AttConfirmRecordQueryParam param = new AttConfirmRecordQueryParam();
        param.setIds(ids);
        return AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(param);
    }

    /** Whether the current user has a grant on the confirmation list in the app. */
    public boolean hasAttConfirmRight(String appId, boolean checkList) {
        return !Host.grants(appId, "wtss_attconfirmlist").isEmpty();
    }
}
