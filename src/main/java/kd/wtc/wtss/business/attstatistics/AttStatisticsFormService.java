package kd.wtc.wtss.business.attstatistics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.AttendanceDataModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * The team statistics query that the team pages keep in their page cache, and what the team pages show from it.
 */
public class AttStatisticsFormService {

    private static final AttStatisticsFormService INSTANCE = new AttStatisticsFormService();
    private static final String CACHE_KEY = "cache_sta_query_param";

    public static AttStatisticsFormService getInstance() {
        return INSTANCE;
    }

    /**
     * The query cached on the page (key "cache_sta_query_param"). A page that holds none gets one for the current user,
     * cached: the team of the first admin org the user may pick, the last day with complete data and its month, daily,
     * and whether the team rule shows the day's attendance board (its "showboard", shown when not set); null when the
     * user may pick no org.
     */
    public AttStatisticQueryParam getCacheAttStatisticQueryParam(IFormView view, StaCombinationTerminal terminal) {
        String cached = view.getPageCache().get(CACHE_KEY);
        if (cached != null) {
            return SerializationUtils.fromJsonString(cached, AttStatisticQueryParam.class);
        }
        List<Long> orgs = new ArrayList<>();
        collectAdminOrgIdByPersonIdPlusMap(view, orgs, new HashMap<>(4));
        if (orgs.isEmpty()) {
            return null;
        }
        Date day = WTSSDateUtils.getLastDate();
        AttStatisticQueryParam param = new AttStatisticQueryParam();
        param.setRuleId(teamRuleId(MobileCommonServiceHelper.getInstance().getUserId()));
        DynamicObject rule = SchemaServiceHelper.getInstance().queryRuleData(param.getRuleId());
        param.setShowBoard(rule != null && !Boolean.FALSE.equals(rule.get("showboard")));
        param.setStaTypeEnum(StaTypeEnum.DAILY);
        param.setStaCombinationTerminal(terminal);
        param.setQueryDate(day);
        param.setQueryStartDate(AttStatisticQueryParam.thenTupleDate(day).getKey());
        param.setQueryEndDate(AttStatisticQueryParam.thenTupleDate(day).getValue());
        param.setAffiliateAdminOrgId(orgs.get(0));
        param.setAttFileMap(TeamHomeServiceHelper.getInstance().getAttFileMap(orgs.get(0), day, day));
        param.setPeriodEntrySet(AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(param.getQueryStartDate(),
            param.getQueryEndDate(), param.thenAttFileSet()));
        cacheAttStatisticQueryParam(view.getPageCache(), param);
        return param;
    }

    /** The query cached on the page, or null. */
    public AttStatisticQueryParam getCacheAttStatisticQueryParam(IPageCache pageCache) {
        String cached = pageCache.get(CACHE_KEY);
        return cached == null ? null : SerializationUtils.fromJsonString(cached, AttStatisticQueryParam.class);
    }

    /** The query cached on the page. */
    public AttStatisticQueryParam getCacheAttStatisticQueryParamEx(IPageCache pageCache) {
        return SerializationUtils.fromJsonString(pageCache.get(CACHE_KEY), AttStatisticQueryParam.class);
    }

    public void cacheAttStatisticQueryParam(IPageCache pageCache, AttStatisticQueryParam param) {
        pageCache.put(CACHE_KEY, SerializationUtils.toJsonString(param));
    }

    /**
     * The admin orgs the current user may pick for a team: the departments the user leads (wtss_orgleader) that the
     * user's grant on the team home (wtss_pcteamhome) in the view's app permits; the map gets them, each {id, name},
     * under the user's person id.
     */
    public void collectAdminOrgIdByPersonIdPlusMap(IFormView view, List<Long> allAdminOrgIdList,
            Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap) {
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        HasPermOrgResult perm = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(
            view.getFormShowParameter().getAppId(), "wtss_pcteamhome");
        List<Map<String, Object>> orgs = new ArrayList<>();
        for (DynamicObject leader : new HRBaseServiceHelper("wtss_orgleader").loadDynamicObjectArray(new QFilter[] {
                new QFilter("person", "=", userId)})) {
            long orgId = leader.getLong("adminorg.id");
            if (perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(orgId)) {
                allAdminOrgIdList.add(orgId);
                Map<String, Object> org = new HashMap<>(4);
                org.put("id", orgId);
                org.put("name", leader.getString("adminorg.name"));
                orgs.add(org);
            }
        }
        adminOrgIdByPersonIdPlusMap.put(userId, orgs);
    }

    /**
     * The statistics block of the query's kind (daily or period). First the query's team (attFileMap) and, for a
     * period, its periods are brought up to date with its org and dates, and the query is cached again; the items
     * are cached on the page as JSON ("cache_id_daystatistic" or "cache_id_perstatistic").
     */
    public List<AttDataSourceModel> getDayOrPeriodStatisticData(AttStatisticQueryParam param, IFormView view) {
        boolean daily = param.getStaTypeEnum() == StaTypeEnum.DAILY;
        Date start = daily ? param.getQueryDate() : param.getQueryStartDate();
        Date end = daily ? param.getQueryDate() : param.getQueryEndDate();
        param.setAttFileMap(TeamHomeServiceHelper.getInstance().getAttFileMap(param.getAffiliateAdminOrgId(), start, end));
        if (!daily) {
            param.setPeriodEntrySet(AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(start, end, param.thenAttFileSet()));
        }
        cacheAttStatisticQueryParam(view.getPageCache(), param);
        List<AttDataSourceModel> items = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(param.getStaTypeEnum())
            .getAttStatisticsData(param);
        view.getPageCache().put(daily ? "cache_id_daystatistic" : "cache_id_perstatistic", SerializationUtils.toJsonString(items));
        return items;
    }

    /** The day's attendance of the files (boids): those scheduled to work (wtp_scheduledetail) and those of them who signed (wtp_signcard). */
    public AttendanceDataModel getAttendanceDataModel(Date date, Set<Long> attFileBoIds) {
        Set<Object> working = new HashSet<>();
        for (DynamicObject shift : new HRBaseServiceHelper("wtp_scheduledetail").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfileboid", "in", attFileBoIds), new QFilter("date", "=", date), new QFilter("daytype", "=", "work")})) {
            working.add(shift.get("attfileboid"));
        }
        Set<Object> signed = new HashSet<>();
        for (DynamicObject sign : new HRBaseServiceHelper("wtp_signcard").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfileboid", "in", working), new QFilter("signtime", ">=", date),
                new QFilter("signtime", "<", WTCDateUtils.addDays(date, 1))})) {
            signed.add(sign.get("attfileboid"));
        }
        AttendanceDataModel model = new AttendanceDataModel();
        model.setShouldNum(working.size());
        model.setActualNum(signed.size());
        model.setAttendanceRate((working.isEmpty() ? 0 : signed.size() * 100 / working.size()) + "%");
        return model;
    }

    /**
     * Captions the members' detail entry (fields personname, depemp, position, datestr, stavalue) for the kind: its
     * date column holds the day or the period.
     */
    public void fieldNameSet(StaTypeEnum type, String entryKey, IFormView view) {
        FieldEdit date = view.getControl("datestr");
        date.setCaption(new LocaleString(type == StaTypeEnum.DAILY
            ? ResManager.loadKDString("考勤日期", "AttStatisticsFormService_0", "wtc-wtss-business")
            : ResManager.loadKDString("考勤期间", "AttStatisticsFormService_1", "wtc-wtss-business")));
    }

    /** One row of the entry per member: name, department, position, the date text and the value with the unit. */
    public void fillEntityDetail(IDataModel model, IFormView view, String entryKey, String unit, String dateStr,
            List<AttDataSourceDetailsModel> details) {
        model.deleteEntryData(entryKey);
        if (details.isEmpty()) {
            return;
        }
        model.batchCreateNewEntryRow(entryKey, details.size());
        for (int row = 0; row < details.size(); row++) {
            AttDataSourceDetailsModel detail = details.get(row);
            model.setValue("personname", detail.getPersonName(), row);
            model.setValue("depemp", detail.getDepemp(), row);
            model.setValue("position", detail.getPosition(), row);
            model.setValue("datestr", dateStr, row);
            model.setValue("stavalue", BigDecimal.valueOf(detail.getStaValue()).stripTrailingZeros().toPlainString()
                + (unit == null ? "" : unit), row);
        }
    }

    /** The team rule (workspace "B") of the scheme that holds the user's attendance file; 0 when none. */
    private static long teamRuleId(Long userId) {
        Map<String, String> attFile = MobileHomePageServiceHelper.getAttFileWithEmployeeId(
            MobileCommonServiceHelper.getInstance().getEmployeeIdByPersonId(userId), WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd"));
        long schemeId = attFile.isEmpty() ? 0L : MobileHomePageBusiness.getInstance().getSchemeIdWithWorkspace(attFile, "B");
        return SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "B").getLong("id");
    }
}
