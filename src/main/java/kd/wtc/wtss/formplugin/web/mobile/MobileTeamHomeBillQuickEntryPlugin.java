/*
 * Shows a custom control listing quick-apply bill types and opens the apply form for the bill the
 * user taps. The bill types come from the show parameters and are passed to the control along with
 * the current time. A clickAudit event carrying a bill entity id is handled at most once every two
 * seconds. The tap opens the bill container when the user may apply for others; otherwise it shows
 * a no-permission error naming that bill.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.common.dto.MobileHomeConf;

/**
 * 团队工时--快捷申请单据插件
 *
 */
public class MobileTeamHomeBillQuickEntryPlugin extends AbstractMobFormPlugin {

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<MobileHomeConf.BillType> billTypes = formShowParameter.getCustomParam("billTypes");
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        Map<String, Object> data = new HashMap<>(16);
        data.put("billTypes", billTypes);
        data.put("timestamp", System.currentTimeMillis());
        customcontrol.setData(data);
    }

    public void customEvent(CustomEventArgs customEventArgs) {
        String eventName = customEventArgs.getEventName();
        // Only clickAudit is handled; any other custom event is ignored.
        if ("clickAudit".equals(eventName)) {
            toApplyPage(customEventArgs);
        }
    }

    private void toApplyPage(CustomEventArgs args) {
        // ignore repeated clicks within two seconds
        String timeStamp = this.getPageCache().get("cacheTimestamp");
        if (!StringUtils.isEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            // The last accepted click time is kept in the page cache. For example, a click 1500 ms
            // after it is dropped, while one 2000 ms or more after it goes through.
            if (System.currentTimeMillis() - lastTimeStamp < 2 * 1000L) {
                return;
            }
        }
        // The time is stored before the event argument is checked, so even a click with no bill id
        // starts a new two-second window.
        this.getPageCache().put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
        if (!StringUtils.isEmpty(args.getEventArgs())) {
            // The event argument is the bill's entity id; the same value is matched against each
            // bill type's entity id below.
            String formId = MobileHomePageServiceHelper.getApplyFormId(args.getEventArgs(), false);
            boolean canApplyForOthers = MobileTeamHomeBusiness.getInstance().canApplyOtherForNew(args.getEventArgs());
            if (canApplyForOthers) {
                Map<String,Object> customParams = new HashMap<>(1);
                customParams.put("sourceApp", "teamTime");
                BillContainerService.getInstance().openContainer("wtss",customParams,formId,this.getView());
            } else {
                // The rule id is unboxed from a custom parameter, so it must be present when this
                // branch runs.
                long ruleId = this.getView().getFormShowParameter().getCustomParam("cache_rule_id");
                MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().queryTeamRuleBills(ruleId);
                List<MobileHomeConf.BillType> billTypes = mobileHomeConf.getBillTypes();
                // The error names the first bill type whose entity id matches; if none matches,
                // the tap does nothing visible.
                for (MobileHomeConf.BillType billType : billTypes) {
                    if (args.getEventArgs().equals(billType.getEntityId())) {
                        this.getView().showErrorNotification(ResManager.loadKDString("无“{0}”的“新增”权限，请联系管理员。",
                                "MobileTeamHomeOtherBillPlugin_0", "wtc-wtss-formplugin", new Object[]{billType.getBillName()}));
                        return;
                    }
                }
            }
        }
    }
}
