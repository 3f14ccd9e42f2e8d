package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.PeriodDetailModel;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * The mobile home page's scheme, header and period picker.
 */
public class MobileHomePageBusiness {

    private static final MobileHomePageBusiness INSTANCE = new MobileHomePageBusiness();

    public static MobileHomePageBusiness getInstance() {
        return INSTANCE;
    }

    /** The self-service scheme that holds the file's boid and has the workspace; 0 when none. */
    public long getSchemeIdWithWorkspace(Map<String, String> attFile, String workspace) {
        String boid = attFile.get("boid");
        return Arrays.stream(new HRBaseServiceHelper("wtss_ssscheme")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("workspaces.workspace", "=", workspace)}))
            .filter(scheme -> {
                List<?> boids = (List<?>) scheme.get("attfileboids");
                return boids != null && boids.stream().anyMatch(b -> String.valueOf(b).equals(boid));
            }).mapToLong(scheme -> scheme.getLong("id")).findFirst().orElse(0L);
    }

    public MobileFormShowParameter getShowParameter(String formId, ShowType showType) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    /** The departments the person leads. */
    public List<Long> getAllAdminOrgIdByPersonId(Long personId) {
        return Arrays.stream(new HRBaseServiceHelper("wtss_orgleader")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("person", "=", personId)}))
            .map(row -> row.getLong("adminorg.id")).collect(Collectors.toList());
    }

    /**
     * Sends the periods to the period picker, {"periods": [PeriodDetailModel], "currentId": id},
     * and returns the period that holds the day (yyyy-MM-dd), else the last one ended before it,
     * else null.
     */
    public PeriodDetailModel periodDataInit(List<PerAttPeriod> periods, String queryDate, CustomControl control) {
        List<PeriodDetailModel> models = new ArrayList<>(periods.size());
        PeriodDetailModel current = null;
        PeriodDetailModel before = null;
        for (PerAttPeriod period : periods) {
            PeriodDetailModel model = new PeriodDetailModel();
            String start = WTCDateUtils.date2Str(period.getPerAttBeginDate(), "yyyy-MM-dd");
            String end = WTCDateUtils.date2Str(period.getPerAttEndDate(), "yyyy-MM-dd");
            model.setId(period.getId());
            model.setAttFileBid(String.valueOf(period.getFileBoId()));
            model.setPeriod(start + " ~ " + end);
            model.setEndDate(end);
            models.add(model);
            // Days as yyyy-MM-dd text compare in date order.
            if (start.compareTo(queryDate) <= 0 && end.compareTo(queryDate) >= 0) {
                current = model;
            } else if (end.compareTo(queryDate) < 0 && (before == null || end.compareTo(before.getEndDate()) > 0)) {
                before = model;
            }
        }
        PeriodDetailModel chosen = current != null ? current : before;
        Map<String, Object> data = new HashMap<>(4);
        data.put("periods", models);
        data.put("currentId", chosen == null ? null : chosen.getId());
        control.setData(data);
        return chosen;
    }

    /** The period's last day, yyyy-MM-dd; null without a period. */
    public String getEndDateValue(PeriodDetailModel period) {
        return period == null ? null : period.getEndDate();
    }

    /** Fills the header from the attendance file and its employee: name, number, "post | org" and avatar. */
    public void setPersonLabInfo(Long attfileBoid, Label labName, Label labNumber, Label labPostAndOrg, Image imgHead) {
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("boid", "=", attfileBoid)})[0];
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").loadSingle(file.getLong("employee.id"));
        if (employee != null) {
            labName.setText(employee.getString("name"));
            labNumber.setText(employee.getString("number"));
            imgHead.setUrl(employee.getString("headsculpture"));
        }
        labPostAndOrg.setText(Stream.of(file.getString("position.name"), file.getString("adminorg.name"))
            .filter(StringUtils::isNotEmpty).collect(Collectors.joining(" | ")));
    }

    /**
     * Whether the team of the admin org may be looked at over the range: the range has begun by the last day whose
     * attendance data is complete (yesterday), and the org has persons with attendance files in it. When it may not
     * and showTip is set, the user is told.
     */
    public boolean checkDates(boolean showTip, String type, IFormView view, AttStatisticQueryParam param,
            Tuple<Date, Date> range, Long orgId) {
        boolean allowed = WTCDateUtils.date2Str(range.getKey(), "yyyy-MM-dd").compareTo(WTSSDateUtils.getLastDateString()) <= 0
            && !TeamHomeServiceHelper.getInstance().getPersonId(range.getKey(), range.getValue(), Collections.singleton(orgId)).isEmpty();
        if (!allowed && showTip) {
            view.showTipNotification(ResManager.loadKDString("所选日期范围内暂无可查看的团队考勤数据。", "MobileHomePageBusiness_0",
                "wtc-wtss-business"));
        }
        return allowed;
    }

    /** The same for the team of the query's admin org. */
    public boolean checkDate(boolean showTip, String type, IFormView view, AttStatisticQueryParam param, Tuple<Date, Date> range) {
        return checkDates(showTip, type, view, param, range, param.getAffiliateAdminOrgId());
    }

    /** Caches the user's self-service scheme ("cache_id_scheme") and its rule of workspace "A" ("cache_id_rule"), 0 when none. */
    public void setSchRuleCache(IFormView view, Long userId) {
        Long employeeId = MobileCommonServiceHelper.getInstance().getEmployeeIdByPersonId(userId);
        Map<String, String> attFile = MobileHomePageServiceHelper.getAttFileWithEmployeeId(employeeId,
            WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd"));
        long schemeId = getSchemeIdWithWorkspace(attFile, "A");
        view.getPageCache().put("cache_id_scheme", String.valueOf(schemeId));
        view.getPageCache().put("cache_id_rule", String.valueOf(SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A").getLong("id")));
    }

    /** Caches the scheme that holds the rule ("cache_id_scheme"), 0 when none. */
    public void setTeamSchRuleCache(IFormView view, Long ruleId) {
        DynamicObject scheme = new HRBaseServiceHelper("wtss_ssscheme").queryOne(new QFilter[] {new QFilter("workspaces.id", "=", ruleId)});
        view.getPageCache().put("cache_id_scheme", String.valueOf(scheme == null ? 0L : scheme.getLong("id")));
    }
}
