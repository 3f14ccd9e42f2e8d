package kd.wtc.wtss.business.servicehelper.pc;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.constants.StaffPCAppConfigConstants;

/**
 * The quick applications of the PC personal home page: those a rule offers (the codes of its bill types,
 * see StaffPCAppConfigConstants) and those the user chose to show (wtss_userappconf).
 */
public class StaffPCAppConfigService {

    private static final HRBaseServiceHelper CHOICES = new HRBaseServiceHelper("wtss_userappconf");
    /** Where the icons lie on the image server. */
    private static final String IMAGE_SERVER = "/images/";

    private StaffPCAppConfigService() {
    }

    /** The codes of the quick applications of the rule's bill types, in the order of the codes; a new list. */
    public static List<String> getRuleAllApps(Long ruleId) {
        DynamicObject rule = SchemaServiceHelper.getInstance().queryRuleData(ruleId);
        List<?> billTypes = rule == null || rule.get("billtypes") == null ? new ArrayList<>() : (List<?>) rule.get("billtypes");
        return StaffPCAppConfigConstants.BILL_ENTITY_MAP.entrySet().stream().filter(e -> billTypes.contains(e.getKey()))
            .map(e -> e.getValue()).collect(Collectors.toList());
    }

    /** The rule's applications the current user shows, in the chosen order; all of them when the user has not chosen. */
    public static List<String> getShowAppConfig(Long ruleId) {
        List<String> all = getRuleAllApps(ruleId);
        DynamicObject choice = choice(ruleId);
        if (choice == null) {
            return all;
        }
        return ((List<?>) choice.get("apps")).stream().map(String::valueOf).filter(all::contains).collect(Collectors.toList());
    }

    /** The rule's applications the current user does not show. */
    public static List<String> getUnShowAppConfig(Long ruleId) {
        List<String> apps = getRuleAllApps(ruleId);
        apps.removeAll(getShowAppConfig(ruleId));
        return apps;
    }

    /** The icon's address on the image server. */
    public static String imageUrlTransform(String imageUrl) {
        return imageUrl == null ? null : IMAGE_SERVER + imageUrl;
    }

    /** Stores the applications of the dialog's shown cards (showentryentity), in order, as the user's choice for the rule (param ruleId). */
    public static void saveAppConfig(IFormView view) {
        Long ruleId = (Long) view.getFormShowParameter().getCustomParam("ruleId");
        DynamicObject row = choice(ruleId);
        if (row == null) {
            row = CHOICES.generateEmptyDynamicObject();
            row.set("user", MobileCommonServiceHelper.getInstance().getUserId());
            row.set("rule", ruleId);
        }
        row.set("apps", view.getModel().getEntryEntity("showentryentity").stream()
            .map(card -> StaffPCAppConfigConstants.getBillNumber(card.getString("showtext"))).collect(Collectors.toList()));
        CHOICES.saveOne(row);
    }

    /** Shows the rule's applications the user shows as the home page's quick application cards (fastappentryentity). */
    public static void initFastApp(Long ruleId, IFormView view) {
        List<String> apps = getShowAppConfig(ruleId);
        IDataModel model = view.getModel();
        model.deleteEntryData("fastappentryentity");
        model.batchCreateNewEntryRow("fastappentryentity", apps.size());
        for (int i = 0; i < apps.size(); i++) {
            model.setValue("fastname", StaffPCAppConfigConstants.getBillName(apps.get(i)), i);
            model.setValue("fastpic", imageUrlTransform(StaffPCAppConfigConstants.BILLPICMAP.get(apps.get(i))), i);
        }
    }

    private static DynamicObject choice(Long ruleId) {
        return CHOICES.queryOne(new QFilter[] {new QFilter("user", "=", MobileCommonServiceHelper.getInstance().getUserId()),
            new QFilter("rule", "=", ruleId)});
    }
}
