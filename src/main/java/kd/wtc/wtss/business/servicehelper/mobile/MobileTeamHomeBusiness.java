package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.MobileHomeConf;

/**
 * The mobile team home's org and its applications for team members.
 */
public class MobileTeamHomeBusiness {

    private static final MobileTeamHomeBusiness INSTANCE = new MobileTeamHomeBusiness();

    public static MobileTeamHomeBusiness getInstance() {
        return INSTANCE;
    }

    /** The admin org's name; "" when there is none. */
    public String getOrgName(long orgId) {
        DynamicObject org = new HRBaseServiceHelper("bos_adminorg").loadSingle(orgId);
        return org == null ? "" : org.getString("name");
    }

    /** Whether the user may apply for others with the bill: it allows that and the user has a grant on its form for others (entity + "other"). */
    public boolean canApplyOtherForNew(String entityId) {
        return MobileHomePageServiceHelper.canApplyOther(entityId)
            && BillCommonService.getInstance().hasViewRight("wtss", entityId + "other");
    }

    /**
     * Opens the bill's mobile form for applying for team members, marked as coming from the team home ("sourceApp"
     * "teamTime"); without the right, the user is told, naming the bill as the team rule names it.
     */
    public void toApplyPage(String entityId, IFormView view, Long ruleId) {
        if (canApplyOtherForNew(entityId)) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("sourceApp", "teamTime");
            BillContainerService.getInstance().openContainer(view.getFormShowParameter().getAppId(), params,
                MobileHomePageServiceHelper.getApplyFormId(entityId, false), view);
            return;
        }
        for (MobileHomeConf.BillType billType : SchemaServiceHelper.getInstance().queryTeamRuleBills(ruleId).getBillTypes()) {
            if (entityId.equals(billType.getEntityId())) {
                view.showErrorNotification(ResManager.loadKDString("无“{0}”的“新增”权限，请联系管理员。",
                    "MobileTeamHomeOtherBillPlugin_0", "wtc-wtss-formplugin", billType.getBillName()));
            }
        }
    }
}
