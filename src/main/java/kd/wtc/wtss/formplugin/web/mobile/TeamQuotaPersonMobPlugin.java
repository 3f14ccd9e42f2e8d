/*
 * Shows one person's quota statistics on a mobile form, with one tab per quota source and a
 * date-range filter. beforeBindData queries the person over the year of qtdate, fills the header
 * fields and records the filter defaults. It caches the query DTO as JSON in the page cache under
 * teamquotaindexquerydto. afterBindData activates the tab of the current quota source, and
 * tabSelected passes the cached DTO with the custom parameters to QuotaTabUtils to show the detail
 * form. Tapping the filter panel opens the filter form modally, and closedCallBack re-queries with
 * the returned range, updating the range text, caches and tabs only when the person has detail in
 * that range.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.common.model.teamhome.PersonInfoDto;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.business.servicehelper.common.QuotaStatisticIndexService;
import kd.wtc.wtss.common.constants.MobileTeamConstants;
import kd.wtc.wtss.common.constants.QuotaListMobFilterConstants;

import org.apache.commons.collections.MapUtils;

/**
 * 团队个人计算指标详情
 */
public class TeamQuotaPersonMobPlugin extends AbstractMobFormPlugin implements EntryGridBindDataListener, TabSelectListener {
    private static final Log LOG = LogFactory.getLog(TeamQuotaPersonMobPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // Same guard as the list form; personid and cache_admin_org, parsed in beforeBindData, are
        // not checked here.
        Map<String, Object> customParams = args.getFormShowParameter().getCustomParams();
        // 缺少规则参数时，取消页面打开，并提示。
        if (customParams.get("cache_rule_id") == null) {
            args.setCancel(true);
            args.setCancelMessage(MobileTeamConstants.TIPS_PARAMS_ERROR.loadKDString());
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // The tabs come from the sourceIds custom parameter and are added as custom control
        // metadata.
        List<Object> quotaSourceIds = ((FormShowParameter) args.getSource()).getCustomParam("sourceIds");
        QuotaTabUtils.loadTabs(args, quotaSourceIds);
    }

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        // Tab switches go to tabSelected and taps on the filter panel go to click.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        Container container = this.getControl("filterpanel");
        container.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 规则id
        long ruleId = Long.parseLong(formShowParameter.getCustomParam("cache_rule_id"));
        // 人员id
        long personId = Long.parseLong(formShowParameter.getCustomParam("personid"));
        // 获取统计的年
        String qtDate = formShowParameter.getCustomParam("qtdate");
        Date date = WTCDateUtils.str2Date(qtDate, "yyyy-MM-dd");
        // A missing or unparseable qtdate falls back to today's year.
        Date queryDate = date == null ? new Date() : date;
        // 固定日期范围
        String selectedUseDate = DateUtils.truncatedEquals(queryDate, new Date(), Calendar.YEAR) ? "thisyear" : null;
        // 使用日期
        Date[] dateRange = new Date[]{WTCDateUtils.getBeginDayOfYear(queryDate), WTCDateUtils.getEndDayOfYear(queryDate)};
        Date selectedStartDate = dateRange[0];
        Date selectedEndDate = dateRange[1];
        String selectedStartDateShowStrings = "";
        String selectedEndDateShowStrings = "";

        // For thisyear the label comes from USEDATEMAP and the show strings stay empty; for
        // another year the label becomes the two yyyy-MM-dd dates joined by " ~ ".
        String dateRangeStr = QuotaListMobFilterConstants.USEDATEMAP.get(selectedUseDate);
        if (Objects.isNull(selectedUseDate)) {
            selectedStartDateShowStrings = WTCDateUtils.date2Str(selectedStartDate, "yyyy-MM-dd");
            selectedEndDateShowStrings = WTCDateUtils.date2Str(selectedEndDate, "yyyy-MM-dd");
            dateRangeStr = selectedStartDateShowStrings + " ~ " + selectedEndDateShowStrings;
        }

        String cacheAdminOrg = formShowParameter.getCustomParam("cache_admin_org");
        int currPage = 0;
        // One person is queried, so the first page of 10 is enough.
        int pageSize = 10;
        TeamQuotaIndexQueryDto teamQuotaIndexQueryDto = QuotaStatisticIndexService.getInstance().getTeamQuotaIndexQueryDto(ruleId,
                selectedStartDate, selectedEndDate, Collections.singletonList(personId), currPage, pageSize,
                "0", Long.parseLong(cacheAdminOrg));

        QuotaStatisticIndexService.getInstance().getTeamQuotaStatisticData(teamQuotaIndexQueryDto);
        String queryDtoJson = SerializationUtils.toJsonString(teamQuotaIndexQueryDto);
        LOG.info("TeamQuotaPersonMobPlugin.beforeBindData.queryDto:{}", queryDtoJson);
        // The header is filled from this person's entry in the info map returned by the query.
        PersonInfoDto personInfoDto = teamQuotaIndexQueryDto.getPersonInfoMap().get(personId);

        IDataModel model = this.getModel();
        model.setValue("daterange", dateRangeStr);
        model.setValue("avatar", personInfoDto.getHeadSculpture());
        model.setValue("name", personInfoDto.getPersonName());
        model.setValue("number", personInfoDto.getNumber());
        model.setValue("cmpage", personInfoDto.getCmpAge());
        model.setValue("position", personInfoDto.getPosition());

        // usedate is null for an explicit year range; the original entries keep the opening range
        // beside the current one.
        Map<String, Object> cacheParams = Maps.newHashMapWithExpectedSize(16);
        cacheParams.put("usedate", selectedUseDate);
        cacheParams.put("startdate", selectedStartDate);
        cacheParams.put("enddate", selectedEndDate);
        cacheParams.put("originalUseDate", selectedUseDate);
        cacheParams.put("originalStartDate", selectedStartDateShowStrings);
        cacheParams.put("originalEndDate", selectedEndDateShowStrings);
        QuotaTabUtils.cacheQuotaListMobFilter(this.getView(), cacheParams);

        IPageCache pageCache = this.getPageCache();
        // tabSelected reads this JSON, so switching tabs doesn't run the query again.
        pageCache.put("teamquotaindexquerydto", queryDtoJson);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Opens on the tab of the quota source the list form was showing.
        String tabKey = QuotaTabUtils.getTabKey(this.getView().getFormShowParameter().getCustomParam("currentQuotaSourceId"));
        Tab tab = this.getControl("tabap");
        tab.activeTab(tabKey);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        // A copy, so adding the DTO doesn't change this form's own custom parameters.
        Map<String, Object> customParams = Maps.newHashMap(this.getView().getFormShowParameter().getCustomParams());
        customParams.put("teamquotaindexquerydto", this.getPageCache().get("teamquotaindexquerydto"));
        QuotaTabUtils.selectTab(this, event, "wtss_teamquotadetailmob", customParams);
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        String key = ((Control) event.getSource()).getKey();
        if ("filterpanel".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("wtss_quotalistmobfilter");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id quotalistmobfilter is what closedCallBack matches to handle the
            // filter's result.
            showParameter.setCloseCallBack(new CloseCallBack(this, "quotalistmobfilter"));
            // The filter form receives whatever the page cache currently holds under
            // quotalistmobfilter.
            showParameter.setCustomParam("quotalistmobfilter", this.getPageCache().get("quotalistmobfilter"));
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Queries again with the range from the filter. If the person has no quota detail in that
     * range, a notice is shown and the shown range, filter cache and cached DTO all stay
     * unchanged; so do they when the filter is closed without confirming.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("quotalistmobfilter".equals(event.getActionId()) && event.getReturnData() != null) {
            // A copy of the returned filter map, later stored as the new filter cache.
            Map<String, Object> quotaListMobFilter = Maps.newHashMap((Map) event.getReturnData());
            // 获取使用日期
            Date[] dateRange = this.getDateRange(quotaListMobFilter);
            Date queryStartDate = dateRange[0];
            Date queryEndDate = dateRange[1];

            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            long ruleId = Long.parseLong(formShowParameter.getCustomParam("cache_rule_id"));
            long personId = Long.parseLong(formShowParameter.getCustomParam("personid"));
            String cacheAdminOrg = formShowParameter.getCustomParam("cache_admin_org");
            int currPage = 0;
            int pageSize = 10;
            TeamQuotaIndexQueryDto teamQuotaIndexQueryDto = QuotaStatisticIndexService.getInstance().getTeamQuotaIndexQueryDto(ruleId, queryStartDate, queryEndDate, Collections.singletonList(personId), currPage, pageSize,
                    "0", Long.parseLong(cacheAdminOrg));
            QuotaStatisticIndexService.getInstance().getTeamQuotaStatisticData(teamQuotaIndexQueryDto);

            // The person counts as having detail only if the detail map has a non-empty entry for
            // their id; a null map counts as none.
            if (!Optional.ofNullable(teamQuotaIndexQueryDto.getIndexIdAndQuotaDetailIdListMap())
                    .map(map -> map.get(personId)).filter(MapUtils::isNotEmpty).isPresent()) {
                this.getView().showErrorNotification(MobileTeamConstants.TIPS_NO_QUOTA_DETAIL.loadKDString());
                return;
            }


            String useDate = (String) quotaListMobFilter.get("usedate");
            // A blank usedate means an explicit range, shown as both dates in the user's format; a
            // fixed range shows its USEDATEMAP label instead.
            String dateRangeStr = WTCStringUtils.isEmpty(useDate) ?
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.str2Date((String) quotaListMobFilter.get("startdate"), "yyyy-MM-dd")) + " ~ " + WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.str2Date((String) quotaListMobFilter.get("enddate"), "yyyy-MM-dd"))
                    : QuotaListMobFilterConstants.USEDATEMAP.get(useDate);
            this.getModel().setValue("daterange", dateRangeStr);

            // The returned filter replaces the cached filter only after the query found detail.
            QuotaTabUtils.cacheQuotaListMobFilter(this.getView(), quotaListMobFilter);

            String queryDtoJson = SerializationUtils.toJsonString(teamQuotaIndexQueryDto);
            // The new DTO replaces the cached one, so tabs opened after this use the filtered
            // range.
            this.getPageCache().put("teamquotaindexquerydto", queryDtoJson);
            LOG.info("TeamQuotaPersonMobPlugin.closedCallBack.queryDto:{}", queryDtoJson);

            // Reloading the tabs makes them show data for the new range.
            QuotaTabUtils.reloadTabs(this);
        }
    }

    /**
     * Turns the filter map into a start and end date; fixed ranges are counted from today, not
     * from the form's qtdate.
     */
    private Date[] getDateRange(Map<String, Object> quotaListMobFilter) {
        String useDate = (String) quotaListMobFilter.get("usedate");
        // 默认值：本年第一天到本年最后一天
        Date[] dateRange = new Date[]{WTCDateUtils.getBeginDayOfYear(), WTCDateUtils.getEndDayOfYear()};
        LocalDate today = LocalDate.now();
        // 获取使用日期的范围
        Date selectedStartDate;
        Date selectedEndDate;
        if (StringUtils.isBlank(useDate)) {
            selectedStartDate = WTCDateUtils.str2Date((String) quotaListMobFilter.get("startdate"), "yyyy-MM-dd");
            // The end date is moved to the end of its day, so a range ending on a given day
            // includes that whole day.
            selectedEndDate = WTCDateUtils.getDayEndTime(WTCDateUtils.str2Date((String) quotaListMobFilter.get("enddate"), "yyyy-MM-dd"));
        } else {
            // 固定日期范围
            switch (useDate) {
                case "today":
                    // today starts at midnight in the system zone and ends at that day's end time.
                    selectedStartDate = Date.from(today.atStartOfDay(ZoneId.systemDefault()).toInstant());
                    selectedEndDate = WTCDateUtils.getDayEndTime(selectedStartDate);
                    break;
                case "thismonth":
                    selectedStartDate = Date.from(today.with(TemporalAdjusters.firstDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toInstant());
                    // thismonth runs from the first day of the current month to the end of that
                    // month.
                    selectedEndDate = WTCDateUtils.getEndDayOfMonth(selectedStartDate);
                    break;
                case "thisyear":
                    selectedStartDate = Date.from(today.with(TemporalAdjusters.firstDayOfYear()).atStartOfDay(ZoneId.systemDefault()).toInstant());
                    // thisyear runs from the first day of the current year to that year's last
                    // day.
                    selectedEndDate = WTCDateUtils.getEndDayOfYear(selectedStartDate);
                    break;
                // Any other non-blank value gets the current-year fallback.
                default:
                    selectedStartDate = dateRange[0];
                    selectedEndDate = dateRange[1];
                    break;
            }
        }
        return new Date[]{selectedStartDate, selectedEndDate};
    }
}
