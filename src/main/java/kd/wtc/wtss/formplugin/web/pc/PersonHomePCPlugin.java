/*
 * Drives an employee's self-service attendance home page on PC. When data is bound, it resolves
 * the current user's employee, attendance file, self-service scheme and rule, and stores their ids
 * as strings in the page cache. It then fills the calendar control, the daily, period and quota
 * statistics, the quick-apply entries and the common-problem list. Field changes, clicks, tab
 * switches, calendar custom events, F7 lookups and dialog close callbacks all parse those cached
 * ids back, so they depend on beforeBindData having stored them. Dialogs opened here report back
 * through closedCallBack by action id, which refreshes only the section the dialog affected.
 */
package kd.wtc.wtss.formplugin.web.pc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.wtc.wtbs.business.custom.WTCCustomControlExtPlugin;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtss.business.attstatistics.AttConfirmServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.HomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.QuotaStatisticIndexService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.pc.PersonHomePCBusiness;
import kd.wtc.wtss.business.servicehelper.pc.PersonHomePCCountBusiness;
import kd.wtc.wtss.business.servicehelper.pc.StaffPCAppConfigService;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.constants.PersonHomePCConstants;
import kd.wtc.wtss.common.constants.StaffPCAppConfigConstants;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.mobilehome.AttRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarGetDataModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarInitModel;
import kd.wtc.wtss.common.dto.mobilehome.DateDataModel;
import kd.wtc.wtss.common.dto.mobilehome.DateStateModel;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;
import kd.wtc.wtss.common.enums.UnitDataEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * PC端首页插件
 */
public class PersonHomePCPlugin extends AbstractFormPlugin implements RowClickEventListener, PersonHomePCConstants, TabSelectListener,
        BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Shared logger for the progress and diagnostic messages written by every handler in this
     * plugin.
     */
    private static final Log LOG = LogFactory.getLog(PersonHomePCPlugin.class);


    @Override
    public void registerListener(EventObject eventObject) {
        // Wires every event source this plugin reacts to. The keys passed to addClickListeners are
        // the ones switched on in click, and both period fields get a before-F7 listener so that
        // beforeF7Select can replace the platform lookup.
        super.registerListener(eventObject);
        this.addClickListeners("flexmore", "labelmore", "configap", "labelquestion1", "labelquestion2", "labelquestion3", "btn_attcon");
        // 快捷申请分录
        CardEntry appContainer = getView().getControl("fastappentryentity");
        // Row clicks on the quick-apply card entry go to entryRowClick, which maps the clicked
        // row's text to a self-service bill form.
        appContainer.addRowClickListener(this);
        // 期间统计定额分录
        CardEntry qtEntryEntityCountContainer = getView().getControl("qtentryentitycount");
        // The quota entry gets both a row listener and a hyperlink listener; either path ends in
        // showQTLineDetailList for the current row.
        qtEntryEntityCountContainer.addRowClickListener(this);
        qtEntryEntityCountContainer.addHyperClickListener(this);

        Tab tab = this.getControl("tabap");
        // Switching tabs only changes which filter fields and panels are visible (see
        // tabSelected); no data is reloaded.
        tab.addTabSelectListener(this);
        Container container = this.getControl("attstavector");
        // Clicking the statistics container opens the statistics configuration dialog for
        // whichever tab is currently selected.
        container.addClickListener(this);
        // Both period fields share beforeF7Select, which cancels the default lookup and opens a
        // filtered period list instead.
        this.addBeforeF7SelectListener("attperiodentry");
        this.addBeforeF7SelectListener("attperiod");
    }

    private void addBeforeF7SelectListener(String key) {
        // Casts the control found under the given key to a basedata field so the listener can be
        // attached; the key must name a basedata field.
        BasedataEdit basedataEdit = getView().getControl(key);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 绑定数据前事件
     *
     * @param eventObject 事件对象
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        // Runs once per page load in a fixed order: calendar init, cache user and employee ids,
        // check the attendance file, check the scheme, cache scheme, file and rule ids, then quick
        // apply, statistics and problems. The later steps read the cached ids, so this order must
        // be kept.
        super.beforeBindData(eventObject);
        LOG.info("pcpersonhome beforeBindData begin...");
        // The calendar receives its init event before the validity checks, so it is initialised
        // even when the page later stops for lack of a file or scheme.
        initCalendar();
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        Long employeeId = MobileCommonServiceHelper.getInstance().getEmployeeId();
        // The page cache holds strings, so ids are stored with String.valueOf, and every later
        // handler turns them back into numbers with Long.parseLong.
        getPageCache().put("cache_id_userid", String.valueOf(userId));
        getPageCache().put("cache_id_employeeid", String.valueOf(employeeId));
        // The attendance file is looked up for today's date, formatted as yyyy-MM-dd.
        String queryDate = WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd");
        Map<String, String> attFile = MobileHomePageServiceHelper.getAttFileWithEmployeeId(employeeId, queryDate);
        // No attendance file valid today: the page is marked and its panels are hidden, the user
        // is told, and the method returns before any scheme, rule or file id is cached.
        if (HRMapUtils.isEmpty(attFile)) {
            initControlWithoutValidValue();
            this.getView().showErrorNotification(ResManager.loadKDString("您无有效的考勤档案，请联系管理员。", "PersonHomePCPlugin_0", "wtc-wtss" +
                    "-formplugin"));
            return;
        }
        // A scheme id of 0 means no self-service scheme is linked to the file for workspace "A",
        // and it is handled like a missing file.
        long schemeId = MobileHomePageBusiness.getInstance().getSchemeIdWithWorkspace(attFile, "A");
        if (schemeId == 0) {
            initControlWithoutValidValue();
            this.getView().showErrorNotification(ResManager.loadKDString("您未关联假勤自助方案，请联系管理员。", "PersonHomePCPlugin_1", "wtc-wtss" +
                    "-formplugin"));
            return;
        }
        // The rule is read from the scheme; its id and its quota configuration id drive quick
        // apply and the quota tab.
        DynamicObject ruleByScheme = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A");
        long ruleId = ruleByScheme.getLong("id");
        // The file's boid arrives as a string in the map and is parsed to a number; a non-numeric
        // value throws NumberFormatException here.
        Long attfileBoid = Long.parseLong(attFile.get("boid"));
        LOG.info("pcpersonhome archives schemeId:{} attfileBoid:{}", schemeId, attfileBoid);
        getPageCache().put("cache_scheme_id", String.valueOf(schemeId));
        getPageCache().put("cache_attfile_boid", String.valueOf(attfileBoid));
        getPageCache().put("cache_rule_id", String.valueOf(ruleId));
        // A quota configuration id of 0 later hides the quota tab in initPersonCount.
        long quotaConfigId = ruleByScheme.getLong("quotaconfig.id");
        //初始化快捷申请入口
        StaffPCAppConfigService.initFastApp(ruleId, this.getView());
        initPersonCount(userId, schemeId, quotaConfigId, attfileBoid, employeeId);
        initCommonProblem(schemeId);
    }

    /**
     * 属性值改变事件
     *
     * @param propertyChangedArgs 事件对象
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs propertyChangedArgs) {
        // Dispatches on the changed field's key. The cached user, employee and scheme ids are
        // parsed before the dispatch, for every field.
        super.propertyChanged(propertyChangedArgs);
        final String fieldKey = propertyChangedArgs.getProperty().getName();
        // The new value is taken from the first change-set element, or null when the change set is
        // empty.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).get().getNewValue() : null;
        long userId = Long.parseLong(getView().getPageCache().get("cache_id_userid"));
        long employeeId = Long.parseLong(getView().getPageCache().get("cache_id_employeeid"));
        LOG.info("pcteamhome.beforeBindData.userid:{}", userId);
        long schemeId = Long.parseLong(getView().getPageCache().get("cache_scheme_id"));
        // A non-empty daydate recomputes the daily statistics for that day and reloads calendar
        // data for the whole month that contains it.
        if (fieldKey.equals("daydate") && ObjectUtils.isNotEmpty(newValue)) {
            Date queryDate = (Date) newValue;
            String nowDateStr = WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd");
            PersonHomePCCountBusiness.getInstance().setDateDetail(userId, nowDateStr, schemeId, this.getView(), employeeId);
            CalendarGetDataModel queryDateModel = new CalendarGetDataModel();
            queryDateModel.setChooseDay(nowDateStr);
            // 重新加载日历日程和班次
            List<String> dateRange = WTCDateUtils.getDateRange(WTCDateUtils.getBeginDayOfMonth(queryDate),
                    WTCDateUtils.getEndDayOfMonth(queryDate)).stream().
                    map(date -> WTCDateUtils.date2Str(date, "yyyy-MM-dd")).collect(Collectors.toList());
            queryDateModel.setDateList(dateRange);
            // Passes isLocateDate as true, unlike the calendar's own getDateData event, which
            // passes false.
            initCalendarState(queryDateModel, true);
        } else if (fieldKey.equals("attperiodentry")) {
            DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("attperiodentry");
            Long personAttPeriodId = dynamicObject.getLong("id");
            PerAttPeriodQueryServiceImpl instance = PerAttPeriodQueryServiceImpl.getInstance();
            PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
            queryParam.setExtendQFilter(new QFilter("id", "=", personAttPeriodId));
            List<PerAttPeriod> perAttPeriod = instance.queryPerAttPeriodEntity(queryParam);
            // When no period matches the id, the caches and the statistics entry are left as they
            // were, but the confirmation button visibility is still refreshed below.
            if (!CollectionUtils.isEmpty(perAttPeriod)) {
                PerAttPeriod entry = perAttPeriod.get(0);
                // "PerAttId" holds the numeric primary id; "PerAttIdStr" holds the period's string
                // id, which the summary query and showConfigPage use.
                this.getView().getPageCache().put("PerAttId", String.valueOf(personAttPeriodId));
                String personAttPeriodIdStr = entry.getId();
                this.getView().getPageCache().put("PerAttIdStr", personAttPeriodIdStr);
                /* 查询档案*/
                long attFileBid =entry.getFileBoId();
                // Overwrites the cached file boid with the selected period's file, so later config
                // dialogs and confirmation pages use that file instead of the one found for today.
                this.getView().getPageCache().put("cache_attfile_boid", String.valueOf(attFileBid));
                LOG.info("mobilehome initStatistic query begin...");
                Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryInfo(userId, "A", personAttPeriodIdStr, schemeId, 2, attFileBid);
                LOG.info("mobilehome initStatistic query end...");
                // 考勤档案所在人员排班期间统计
                List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
                setDatePreDetail(showSummary);
            }
            AttConfirmServiceHelper.instance().updateBtnAttConfirmVisible(this.getView());
        } else if ("qtdate".equals(fieldKey)) {
            // An empty quota date falls back to the current date, written straight to the data
            // entity before the quota statistics are recomputed.
            Date date = getView().getModel().getDataEntity().getDate("qtdate");
            if (date == null) {
                date = new Date();
                getView().getModel().getDataEntity().set("qtdate", date);
            }
            QuotaStatisticIndexService.getInstance().setQuotaDetail(schemeId, userId, date, this.getView(), "2", employeeId);
        }
    }

    /**
     * Sets up the day and period statistics and the quota tab after beforeBindData has validated
     * the file and scheme. The default period is the one that contains the day before the current
     * date.
     */
    private void initPersonCount(long userId, long schemeId, long quotaConfigId, Long attfileBid, long employeeId) {
        List<PerAttPeriod> userAllPeriods = MobileHomePageServiceHelper.getUserAllPeriodsSimpleWithEmployeeId(employeeId);
        if (CollectionUtils.isEmpty(userAllPeriods)) {
            // With no personal periods, every statistics panel and the config vector are hidden,
            // and nothing else is cached or loaded.
            this.getView().setVisible(false, new String[]{"flexpanelap", "dateflex", "perflex", "qtflex", "attstavector"});
            this.getView().showErrorNotification(ResManager.loadKDString("您的档案未有人员考勤期间，导致首页数据无法查看，请联系管理员。", "PersonHomePCPlugin_2",
                    "wtc-wtss-formplugin"));
            return;
        }
        // Starts in the day-tab layout: the period and quota fields and panels stay hidden until
        // tabSelected shows them.
        this.getView().setVisible(false, new String[]{"attperiod", "flexattperoidconf", "perflex", "qtdate", "qtflex"});
        // Statistics open on the day before the current date. For example, if the page opens on
        // day 16 of a month, the statistics start on day 15, and that string becomes cache_date.
        Date nowDate = WTCDateUtils.addDays(new Date(), -1);
        String nowDateStr = WTCDateUtils.date2Str(nowDate, "yyyy-MM-dd");
        // Nothing in this class updates cache_date after this point; showConfigPage sends it as
        // perioddate.
        getPageCache().put("cache_date", nowDateStr);
        this.getPageCache().put("current_statistic_mode", "mode_day");
        this.getModel().setValue("daydate", nowDate);
        // Collects the periods that begin strictly before that day; beforeF7Select offers only
        // these ids in the period lookup.
        List<Long> PerAttIds = new ArrayList<>(userAllPeriods.size());
        long nowTime = nowDate.getTime();
        // The first period is the fallback selection when no period contains the day.
        String personAttPeriodId = userAllPeriods.get(0).getPrimaryId() + "";
        String attPeriodId = userAllPeriods.get(0).getAttPeriodId() + "";
        String personAttPeriodIdStr = userAllPeriods.get(0).getId();
        // Each period is tested in list order. If more than one contains the day, the last one
        // wins. A period from day 1 to day 31, with the day at 10:00 on day 15, is both collected
        // and selected.
        for (PerAttPeriod period : userAllPeriods) {
            if (period.getPerAttBeginDate().getTime() < nowDate.getTime()) {
                PerAttIds.add(period.getPrimaryId());
            }
            if (nowTime >= period.getPerAttBeginDate().getTime() && nowTime <= period.getPerAttEndDate().getTime()) {
                personAttPeriodId = period.getPrimaryId() + "";
                attPeriodId = period.getAttPeriodId() + "";
                personAttPeriodIdStr = period.getId();
            }
        }
        // The period field is set from the string primary id, and the plain period field from the
        // matching attendance period id.
        this.getModel().setValue("attperiodentry", personAttPeriodId);
        this.getModel().setValue("attperiod", attPeriodId);
        // Stored as JSON so that beforeF7Select can rebuild the id list for its filter.
        this.getPageCache().put("PerAttIds", SerializationUtils.toJsonString(PerAttIds));
        this.getPageCache().put("PerAttId", personAttPeriodId);
        this.getPageCache().put("PerAttIdStr", personAttPeriodIdStr);
        LOG.info("mobilehome initStatistic query begin...");
        Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryInfo(userId, "A", personAttPeriodIdStr, schemeId, 2, attfileBid);
        LOG.info("mobilehome initStatistic query end...");
        // 考勤档案所在人员排班期间统计
        List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
        setDatePreDetail(showSummary);

        // Daily statistics use the same day string that was cached above.
        PersonHomePCCountBusiness.getInstance().setDateDetail(userId, nowDateStr, schemeId, this.getView(), employeeId);
        AttConfirmServiceHelper.instance().updateBtnAttConfirmVisible(this.getView());

        // Without a quota configuration, the quota tab is hidden and the tab control metadata is
        // updated from the service's CUSTOM_MAP; the quota id is not cached, so closedCallBack
        // skips quota refreshes.
        if (quotaConfigId == 0) {
            this.getView().setVisible(false, new String[]{"qttabpage"});
            this.getView().updateControlMetadata("tabap",
                    QuotaStatisticIndexService.CUSTOM_MAP);
            return;
        } else {
            // Caching the quota id lets showConfigPage pass it on and lets closedCallBack decide
            // whether to refresh the quota statistics.
            this.getPageCache().put("quotaconfig.id", String.valueOf(quotaConfigId));
            // The quota date is read as it currently stands in the model, which may be empty at
            // this point.
            Date date = this.getView().getModel().getDataEntity().getDate("qtdate");
            QuotaStatisticIndexService.getInstance().setQuotaDetail(schemeId, userId, date, this.getView(), "2",employeeId);
        }
    }

    /**
     * 设置期间统计分录
     */
    private void setDatePreDetail(List<SummaryConfDetail> showSummary) {
        // Rebuilds the period statistics entry from the summary list. The entry type is cached
        // because deleteEntryData leaves no row from which to read it on the next rebuild.
        DynamicObjectCollection dynamicObjects = this.getModel().getDataEntity(true).getDynamicObjectCollection("perentryentitycount");
        // The type is cached only once: the first time a row exists and nothing is stored yet.
        if (CollectionUtils.isNotEmpty(dynamicObjects) && WTCStringUtils.isEmpty(getPageCache().get("perentryentitycounttype"))) {
            EntryType entryType = (EntryType) dynamicObjects.get(0).getDynamicObjectType();
            getPageCache().put("perentryentitycounttype", WTCSerializationUtils.serializeToBase64(entryType));
        }
        // An empty summary clears the rows and stops, so a period without configured items shows
        // an empty entry.
        if (CollectionUtils.isEmpty(showSummary)) {
            // 考勤统计分录
            this.getModel().deleteEntryData("perentryentitycount");
            return;
        }
        // The type is resolved before the rows are cleared, while a row may still exist to read it
        // from.
        EntryType entryType = getPerEntryEntityType(dynamicObjects);
        this.getModel().deleteEntryData("perentryentitycount");
        // With no cached type and no rows, no type is known, so the entry stays empty.
        if (entryType == null) return;
        for (SummaryConfDetail summaryConfDetail : showSummary) {
            DynamicObject dynamicObject = new DynamicObject(entryType);
            dynamicObject.set("datasouvaluepre", summaryConfDetail.getAttItemValue());
            // The label is the item name followed by its unit description in parentheses: name N
            // with unit text U shows as "N(U)".
            dynamicObject.set("datasounamepre", summaryConfDetail.getName() + "(" + UnitDataEnum.getRetDesc(summaryConfDetail.getUnit()) + ")");
            // Rows are appended to the collection fetched at the start; updateView then sends the
            // rebuilt entry to the client.
            dynamicObjects.add(dynamicObject);
        }
        this.getView().updateView("perentryentitycount");
    }

    /**
     * 自定义单击事件监听（点击事件监听）
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        // The rule id is parsed from the cache for every click, and the current tab is read before
        // the switch so that the statistics vector can choose a config type.
        super.click(evt);
        Control control = (Control) evt.getSource();
        Long ruleId = Long.parseLong(getView().getPageCache().get("cache_rule_id"));
        String key = control.getKey();
        Tab tab = this.getControl("tabap");
        String currentTab = tab.getCurrentTab();
        switch (key) {
            // 常见问题更多处理
            case "flexmore":
            // Both "more" controls open the same modal problem list.
            case "labelmore": {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setFormId("wtss_problemlist");
                getView().showForm(showParameter);
                break;
            }
            // 快捷申请配置
            case "configap":
                // Opens the quick-apply configuration for the cached rule; its "appConfig" close
                // callback reloads the quick-apply entries.
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("wtss_appconfig");
                OpenStyle openStyle = formShowParameter.getOpenStyle();
                // Sets the modal style only when the parameter carries an open style.
                Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
                formShowParameter.setCustomParam("ruleId", ruleId);
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "appConfig"));
                getView().showForm(formShowParameter);
                break;
            case "labelquestion1":
                // The numbers 1 to 3 match the order in which initCommonProblem fills
                // labelquestion1 to labelquestion3.
                PersonHomePCBusiness.getInstance().goToProblemDetail(this.getView(), 1);
                break;
            case "labelquestion2":
                PersonHomePCBusiness.getInstance().goToProblemDetail(this.getView(), 2);
                break;
            case "labelquestion3":
                PersonHomePCBusiness.getInstance().goToProblemDetail(this.getView(), 3);
                break;
            case "attstavector":
                // Maps the tab to a config type: the day tab sends "A", the period tab "B" and the
                // quota tab "C"; any other tab opens nothing.
                if ("daytabpage".equals(currentTab)) {
                    showConfigPage(this.getView(), "A");
                } else if ("pertabpage".equals(currentTab)) {
                    showConfigPage(this.getView(), "B");
                } else if ("qttabpage".equals(currentTab)) {
                    showConfigPage(this.getView(), "C");
                }
            default:
                break;
        }
    }

    /**
     * 后操作事件
     *
     * @param evt 操作事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Only the "attconf" operation is handled. customEvent starts it, and only a successful
        // result leads on to the confirmation page.
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        if ("attconf".equals(opKey)) {
            if (evt.getOperationResult().isSuccess()) {
                showAttConfirmPage();
            }
        }
    }

    /**
     * Opens the statistics configuration dialog with the cached rule, scheme, day, file, period
     * and quota ids. Its "saveconfig" close callback reloads all statistics.
     */
    private void showConfigPage(IFormView view, String configType) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtss_countcig");
        Long ruleId = Long.parseLong(getView().getPageCache().get("cache_rule_id"));
        long schemeId = Long.parseLong(getPageCache().get("cache_scheme_id"));
        String nowDateStr = getView().getPageCache().get("cache_date");
        String personAttPeriodIdStr = getPageCache().get("PerAttIdStr");
        Map<String, Object> configParams = new HashMap<>(3);
        configParams.put("cache_rule_id", ruleId);
        configParams.put("cache_schemeId_id", schemeId);
        // perioddate is cache_date, the day fixed when the page loaded, not the day currently
        // chosen in daydate.
        configParams.put("perioddate", nowDateStr);
        configParams.put("configtype", configType);
        // The file boid is read from the passed view's cache; the cached value can change when a
        // different period is selected.
        configParams.put("cache_attfile_boid", Long.parseLong(view.getPageCache().get("cache_attfile_boid")));
        configParams.put("PerAttIdStr", personAttPeriodIdStr);
        // 获取额度配置id
        configParams.put("quotaconfig.id", getPageCache().get("quotaconfig.id"));
        CloseCallBack callBack = new CloseCallBack(this, "saveconfig");
        showParameter.setCloseCallBack(callBack);
        showParameter.setCustomParams(configParams);
        showParameter.setCaption(ResManager.loadKDString("考勤统计", "AttStaVectorName", "wtc-wtss-formplugin"));
        view.showForm(showParameter);
    }

    /**
     * 关闭回调事件
     *
     * @param closedCallBackEvent 关闭回调事件对象
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Dispatches on the action id set when each dialog was opened. The rule id is parsed for
        // every action.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Long ruleId = Long.parseLong(getView().getPageCache().get("cache_rule_id"));
        switch (actionId) {
            case "appConfig":
                StaffPCAppConfigService.initFastApp(ruleId, this.getView());
                break;
            case "selectAttper":
                Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
                if (returnData != null && returnData.size() > 0) {
                    // Setting the period field runs the attperiodentry branch of propertyChanged,
                    // which reloads the period statistics; an empty return value changes nothing.
                    getModel().setValue("attperiodentry", returnData.get("pkvalue"));
                    getModel().setValue("attperiod", returnData.get("attperiod"));
                }
                break;
            case "saveconfig":
                // After the statistics config is saved, the daily, period and (if configured)
                // quota statistics are recomputed from the cached ids and the current daydate.
                Long userId = Long.parseLong(getPageCache().get("cache_id_userid"));
                Long employeeId = Long.parseLong(getPageCache().get("cache_id_employeeid"));
                long schemeId = Long.parseLong(getPageCache().get("cache_scheme_id"));
                Long attFileBid = Long.parseLong(getPageCache().get("cache_attfile_boid"));
                Date queryDate = this.getModel().getDataEntity().getDate("daydate");
                String nowDateStr = WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd");
                PersonHomePCCountBusiness.getInstance().setDateDetail(userId, nowDateStr, schemeId, getView(), employeeId);
                LOG.info("pcpersonhome initStatistic query begin...");
                String personAttPeriodIdStr = this.getView().getPageCache().get("PerAttIdStr");
                Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryInfo(userId, "A", personAttPeriodIdStr, schemeId, 2, attFileBid);
                LOG.info("pcpersonhome initStatistic query end...");
                // 考勤档案所在人员排班期间统计
                List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
                setDatePreDetail(showSummary);
                String cacheQuotaConfigId = getPageCache().get("quotaconfig.id");
                // isDigits treats an absent or non-numeric cached quota id as 0, which skips the
                // quota refresh.
                long quotaConfigId = NumberUtils.isDigits(cacheQuotaConfigId) ? Long.parseLong(cacheQuotaConfigId) : 0L;
                if (quotaConfigId != 0) {
                    Date date = this.getView().getModel().getDataEntity().getDate("qtdate");
                    QuotaStatisticIndexService.getInstance().setQuotaDetail(schemeId, userId, date, this.getView(), "2", employeeId);
                }
                break;
            case "attconf":
                // When a confirmation dialog closes, the button visibility is refreshed; the punch
                // records are reloaded only if the cached confirmDate parses as yyyy-MM-dd.
                AttConfirmServiceHelper.instance().updateBtnAttConfirmVisible(this.getView());
                String confirmDate = this.getPageCache().get("confirmDate");
                if (WTCDateUtils.str2Date(confirmDate, "yyyy-MM-dd") != null) {
                    setAttRecordData(confirmDate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 单击分录行打开快捷入口表单
     *
     * @param evt 卡片分录行点击事件
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // For quick-apply rows, the clicked row's fastname text is mapped to a bill code, and
        // codes A to E each open one self-service bill form; other codes open nothing.
        RowClickEventListener.super.entryRowClick(evt);
        CardEntry cardEntry = (CardEntry) evt.getSource();
        String entryKey = cardEntry.getEntryKey();
        if ("fastappentryentity".equals(entryKey)) {
            // The row index comes from the entry's current row, which is the row that was just
            // clicked.
            int openIndex = getModel().getEntryCurrentRowIndex("fastappentryentity");
            String openText = (String) getModel().getValue("fastname", openIndex);
            String app = StaffPCAppConfigConstants.getBillNumber(openText);
            switch (app) {
                // 休假申请
                case "A":
                    showAddNewPage("wtabm_vaapplyself");
                    break;
                //加班申请
                case "B":
                    showAddNewPage("wtom_otbillself");
                    break;
                //换班申请
                case "C":
                    showAddNewPage("wts_swshiftselfbill");
                    break;
                //公出申请
                case "D":
                    showAddNewPage("wtam_busitripselfbill");
                    break;
                //补签申请
                case "E":
                    showAddNewPage("wtpm_supsignself");
                    break;
                default:
                    break;
            }
        } else if ("qtentryentitycount".equals(entryKey)) {
            showQTLineDetailList();
        }
    }

    /**
     * 界面自定义事件
     *
     * @param cea 自定义事件，事件参数进行序列化传递
     */
    public void customEvent(CustomEventArgs cea) {
        // Handles events raised by the custom calendar control. All of them are ignored once
        // initControlWithoutValidValue has set cache_normal_init.
        String key = cea.getKey();
        String eventName = cea.getEventName();
        LOG.info("pcpersonhome key:{} eventName:{} eventArgs:{} ", key, eventName, cea.getEventArgs());
        if (!StringUtils.isEmpty(getPageCache().get("cache_normal_init"))) {
            return;
        }
        if ("customcalendar".equals(key) && "getDateData".equals(eventName)) {
            // getDateData carries a JSON CalendarGetDataModel: calendar states for that month are
            // reloaded without relocating, and daydate is set to the chosen day.
            CalendarGetDataModel queryDateModel = SerializationUtils.fromJsonString(cea.getEventArgs(),
                    CalendarGetDataModel.class);
            initCalendarState(queryDateModel, false);
            this.getModel().setValue("daydate", queryDateModel.getChooseDay());
        } else if ("customcalendar".equals(key) && "getAttRecord".equals(eventName)) {
            //自定义日历控件，刷新打卡记录表并设置选择日期
            setAttRecordData(cea.getEventArgs());
            this.getModel().setValue("daydate", cea.getEventArgs());
        } else if ("customcalendar".equals(key) && "abnormalDeal".equals(eventName)) {
            // abnormalDeal carries a JSON AbnormalDealModel that is handed on to open a form for
            // the abnormal record.
            AbnormalDealModel abnormalDealModel = SerializationUtils.fromJsonString(cea.getEventArgs(),
                    AbnormalDealModel.class);
            PersonHomePCBusiness.getInstance().showAddNewFormForAbnormal(this.getView(), abnormalDealModel);
        } else if ("customcalendar".equals(key) && "attConfirm".equals(eventName)) {
            // attConfirm carries JSON with attConfirmId and confirmDate. Both are cached before
            // the "attconf" operation is invoked, because showAttConfirmPage and closedCallBack
            // read them back; without an id nothing happens.
            JSONObject jsonEventArgs = JSONObject.parseObject(cea.getEventArgs());
            Object jsonAttConfirmId = jsonEventArgs.get("attConfirmId");
            if (jsonAttConfirmId != null) {
                getPageCache().put("attConfirmId", String.valueOf(jsonAttConfirmId));
                getPageCache().put("confirmDate", String.valueOf(jsonEventArgs.get("confirmDate")));
                this.getView().invokeOperation("attconf");
            }
        }
    }


    /**
     * 初始化日历控件数据
     */
    private void initCalendar() {
        // Sends the calendar its init event, with the earliest selectable month "2015-01" and the
        // day taken from WTSSDateUtils.getLastDateString.
        String chooseDay = WTSSDateUtils.getLastDateString();
        LOG.info("pcpersonhome chooseDay : {}", chooseDay);
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        Map<String, Object> data = new HashMap<>(16);
        CalendarInitModel calendarInitModel = new CalendarInitModel();
        calendarInitModel.setEarliestMonth("2015-01");
        calendarInitModel.setChooseDay(chooseDay);
        data.put("event", "init");
        data.put("args", calendarInitModel);
        customcontrol.setData(data);
    }


    /**
     * 加载日期数据，绑定日历控件
     *
     * @param queryDateModel 选择日期
     */
    private void initCalendarState(CalendarGetDataModel queryDateModel, Boolean isLocateDate) {
        // Builds the "dateData" payload for one month: schedules, attendance items, day states,
        // the punch records of the chosen day and confirmation data. The chosen day must be in
        // yyyy-MM-dd form.
        long userId = Long.parseLong(getView().getPageCache().get("cache_id_userid"));
        long employeeId = Long.parseLong(getView().getPageCache().get("cache_id_employeeid"));
        long schemeId = Long.parseLong(getView().getPageCache().get("cache_scheme_id"));
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        Map<String, Object> data = new HashMap<>(16);

        Set<Long> abnormalConfig = SchemaServiceHelper.getInstance().getAbnormalConfig(schemeId, "A");
        // The chosen day's first seven characters (yyyy-MM) give the month whose first and last
        // days bound the file query.
        String yearMonth = StringUtils.substring(queryDateModel.getChooseDay(), 0, 7);
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(yearMonth);
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(yearMonth);
        // 获取考勤档案信息
        Map<Long, Tuple<Date, Date>> tupleMap = HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId, beginDayOfMonth, lastDayOfMonth);
        LOG.info("pcpersonhome initCalendarState queryScheduleInfoByAttFileBoId begin... abnormalConfig:{} tupleMap:{}", abnormalConfig, tupleMap);
        Map<String, Map<String, Object>> scheduleInfo = HomePageServiceHelper.getInstance().queryScheduleInfoByMultiBo(userId, tupleMap, queryDateModel.getChooseDay(), abnormalConfig);
        // The attendance items span the first to the last entry of dateList, so dateList must be
        // non-empty.
        Map<String, List<DailySource>> dailySourceData = SchemaServiceHelper.getInstance().getPeriodAttItems(schemeId, "A", userId, queryDateModel.getDateList().get(0), queryDateModel.getDateList().get(queryDateModel.getDateList().size() - 1), tupleMap, 2);
        if (scheduleInfo != null) {
            LOG.info("pcpersonhome initCalendarState scheduleInfo:{}", SerializationUtils.toJsonString(scheduleInfo));
        }
        List<DateStateModel> dateStateModels = HomePageServiceHelper.getInstance().getCalendarData(tupleMap, queryDateModel, scheduleInfo, dailySourceData);
        String dateStateStrings = "";
        // Day states are cached as Base64 only when some exist; otherwise the previous cache value
        // stays and an empty string goes to the punch-record query.
        if (!CollectionUtils.isEmpty(dateStateModels)) {
            dateStateStrings = SerializationUtils.serializeToBase64(dateStateModels);
            this.getView().getPageCache().put("cache_id_date_state", dateStateStrings);
        }
        List<AttRecordModel> attRecordModel = HomePageServiceHelper.getInstance().getSignCardDetailWithEmployeeId(employeeId, schemeId, queryDateModel.getChooseDay(), "0", dateStateStrings, false, null);
        DateDataModel dateDataModel = new DateDataModel();
        dateDataModel.setDateList(dateStateModels);
        dateDataModel.setAttRecord(attRecordModel);
        data.put("event", "dateData");
        data.put("isLocateDate", isLocateDate);
        data.put("args", dateDataModel);
        // Both helpers add further keys to the same data map before it is sent.
        HomePageServiceHelper.getInstance().setAttConfirmByDate(data, employeeId, WTCDateUtils.str2Date(queryDateModel.getChooseDay(), "yyyy-MM-dd"));
        HomePageServiceHelper.getInstance().setData(data, attRecordModel, queryDateModel.getChooseDay(), employeeId);
        // When a calendar extension plugin is registered, the payload is converted to a plain map
        // through JSON, gets attPersonId, and is passed to the extension with this page's id. The
        // control then receives that request instead of data.
        WTCPluginProxy<WTCCustomControlExtPlugin> workCalendarExtPlugin = WTCPluginProxyFactory.create(null,
                WTCCustomControlExtPlugin.class, "kd.sdk.wtc.wtss.business.homepage.WorkCalendarCustomExt", null);
        if (workCalendarExtPlugin.hasPlugin()) {
            JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(data));
            Map<String, Object> request = WTCMaps.JsonToMap(jsonObject);
            request.put("attPersonId", userId);
            workCalendarExtPlugin.invokeReplace(extPlugin -> {
                extPlugin.setCustomData(this.getView().getPageId(), "dateData", request);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("WorkCalendarCustomExt.class:{},eventName:{}", extPlugin.getClass().getName(), "dateData");
                }
            });
            customcontrol.setData(request);
        } else {
            customcontrol.setData(data);
        }
        LOG.info("pcpersonhome initCalendarState dateDataModel:{}", SerializationUtils.toJsonString(dateDataModel));
    }

    /**
     * 根据日期，获取打卡记录表
     *
     * @param date 日期
     */
    private void setAttRecordData(String date) {
        // Reloads only the punch records of one yyyy-MM-dd day, reusing the day states cached by
        // initCalendarState, and sends them as an "attRecord" event.
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        Map<String, Object> data = new HashMap<>(16);
        long employeeId = Long.parseLong(getView().getPageCache().get("cache_id_employeeid"));
        long schemeId = Long.parseLong(getView().getPageCache().get("cache_scheme_id"));
        String dateState = getView().getPageCache().get("cache_id_date_state");
        List<AttRecordModel> attRecordModel = HomePageServiceHelper.getInstance().getSignCardDetailWithEmployeeId(employeeId, schemeId, date, "0", dateState, false, null);
        LOG.info("pcpersonhome attRecord:{}", SerializationUtils.toJsonString(attRecordModel));
        // 按日期排序
        attRecordModel.sort(Comparator.comparing(AttRecordModel::getDate));
        data.put("event", "attRecord");
        data.put("attRecord", attRecordModel);
        HomePageServiceHelper.getInstance().setAttConfirmByDate(data, employeeId, WTCDateUtils.str2Date(date, "yyyy-MM-dd"));
        HomePageServiceHelper.getInstance().setData(data, attRecordModel, date, employeeId);
        customcontrol.setData(data);
    }

    private void initCommonProblem(Long schemeId) {
        // Shows up to three common problems from the scheme's home configuration. One problem
        // hides slots 2 and 3, two problems hide slot 3, and three or more fill all three slots;
        // slot 1 is filled whenever the list is non-empty.
        MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().getSchemeForHome(schemeId, "A");
        if (mobileHomeConf != null && mobileHomeConf.isShowProblem()) {
            // 绑定常见问题数据和控件
            if (CollectionUtils.isEmpty(mobileHomeConf.getProblems())) {
                // An empty list hides the problem slots and the "more" link and shows the default
                // placeholder instead.
                this.getView().setVisible(false, new String[]{"flexmore", "flexproblem1", "flexproblem2", "flexproblem3"});
                this.getView().setVisible(true, new String[]{"comproblemdeftflex"});
                return;
            } else {
                this.getView().setVisible(false, new String[]{"comproblemdeftflex"});
            }
            // The whole problem list is cached as Base64 under cache_commproblem, including any
            // beyond the three shown.
            String problemsString = SerializationUtils.serializeToBase64(mobileHomeConf.getProblems());
            LOG.info("pcpersonhome initCommonProblem problemsString: {}", problemsString);
            this.getView().getPageCache().put("cache_commproblem", problemsString);
            List<MobileHomeConf.CommProblem> problems = mobileHomeConf.getProblems();
            if (problems.size() == 1) {
                this.getView().setVisible(false, new String[]{"flexproblem2"});
                this.getView().setVisible(false, new String[]{"flexproblem3"});
            } else if (problems.size() == 2) {
                this.getView().setVisible(false, new String[]{"flexproblem3"});
                ((Label) this.getControl("labelquestion2")).setText("2." + problems.get(1).getProblem());
                ((Label) this.getControl("labeltime2")).setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(problems.get(1).getModifyTime()));
            } else {
                ((Label) this.getControl("labelquestion2")).setText("2." + problems.get(1).getProblem());
                ((Label) this.getControl("labeltime2")).setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(problems.get(1).getModifyTime()));
                ((Label) this.getControl("labelquestion3")).setText("3." + problems.get(2).getProblem());
                ((Label) this.getControl("labeltime3")).setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(problems.get(2).getModifyTime()));
            }
            ((Label) this.getControl("labelquestion1")).setText("1." + problems.get(0).getProblem());
            ((Label) this.getControl("labeltime1")).setText(WTCInteDateUtil.formatDateBySysTzAndUserFmt(problems.get(0).getModifyTime()));
        } else {
            // 隐藏常见问题模块
            LOG.info("pcpersonhome initCommonProblem isShowProblem false");
            // A missing configuration, or one with problem display turned off, hides the whole
            // common-problem block.
            this.getView().setVisible(false, new String[]{"flexcommproblem"});
        }
    }

    /**
     * 选项卡改变触发事件。
     *
     * @param tabSelectEvent 选项卡选中事件。包括选项卡的key，标题。
     **/
    @Override
    public void tabSelected(final TabSelectEvent tabSelectEvent) {
        // Any tab other than the day and period tabs is treated as the quota tab.
        String tabKey = tabSelectEvent.getTabKey();
        if (tabKey.equals("daytabpage")) {
            this.getView().setVisible(true, new String[]{"daydate", "dateflex"});
            this.getView().setVisible(false, new String[]{"attperiod", "flexattperoidconf", "perflex", "qtflex", "qtdate"});
        } else if (tabKey.equals("pertabpage")) {
            this.getView().setVisible(true, new String[]{"attperiod", "flexattperoidconf", "perflex"});
            this.getView().setVisible(false, new String[]{"daydate", "dateflex", "qtdate", "qtflex"});
        } else {
            this.getView().setVisible(true, new String[]{"qtdate", "qtflex"});
            this.getView().setVisible(false, new String[]{"daydate", "dateflex", "attperiod", "flexattperoidconf", "perflex"});
        }
    }

    /**
     * 在选择F7之前触发
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Cancels the default lookup and opens a single-select modal list of personal periods with
        // the current period preselected. The choice comes back through the "selectAttper"
        // callback.
        beforeF7SelectEvent.setCancel(true);
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setHasRight(true);
        // When no period is set, the preselection array holds a single null.
        Object[] periodIds = new Object[1];
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("attperiodentry");
        if (dynamicObject != null) {
            periodIds[0] = dynamicObject.get("id");
        }
        listShowParameter.setSelectedRows(periodIds);
        listShowParameter.setFormId("wtss_attperiod_f7list");
        // 人员考勤期间查询
        listShowParameter.setBillFormId("wtss_perattperiodquery");
        listShowParameter.setCaption(ResManager.loadKDString("人员考勤期间", "PersonHomePCPlugin_5", "wtc-wtss" +
                "-formplugin"));

        StyleCss style = new StyleCss();
        style.setWidth("1000");
        style.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);

        CloseCallBack callBack = new CloseCallBack(this, "selectAttper");
        listShowParameter.setCloseCallBack(callBack);

        listShowParameter.setParentPageId(getView().getPageId());

        listShowParameter.setMultiSelect(false);
        listShowParameter.setCustomParam("multiType", Boolean.FALSE);

        // The filter allows only the period ids cached by initPersonCount, which are the periods
        // that began before the day the page opened on.
        List<Long> PerAttIds = SerializationUtils.fromJsonString(this.getView().getPageCache().get("PerAttIds"),
                List.class);
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("id", "in", PerAttIds));
        ListFilterParameter filterList = new ListFilterParameter(qFilters, null);
        listShowParameter.setListFilterParameter(filterList);
        getView().showForm(listShowParameter);
    }

    /**
     * 超链接单击事件，打开定额明细列表
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // A hyperlink click in the quota entry does the same thing as a row click.
        showQTLineDetailList();
    }

    private void initControlWithoutValidValue() {
        // Sets the flag that makes customEvent ignore calendar events, then hides the problem,
        // quick-apply and statistics controls.
        getPageCache().put("cache_normal_init", "true");
        // 无有效档案或方案
        this.getView().setVisible(false, new String[]{"flexmore", "flexproblem1", "flexproblem2", "flexproblem3"});
        this.getView().setVisible(false, new String[]{"fastappentryentity", "configap"});
        this.getView().setVisible(false, new String[]{"flexpanelap", "dateflex", "perflex", "qtflex", "attstavector"});
    }

    private void showAddNewPage(String formId) {
        // First lets BillReplaceExtPlugin extensions adjust an event built from the form's bill
        // type. If BillCommonService.hasFormId accepts the event, its form parameter is shown and
        // the standard bill is not opened.
        WTCBillType billType = BillCommonService.getInstance().BILL_TYPE_MAP.get(formId);
        BeforeShowApplyPageEvent beforeShowApplyPageEvent = new BeforeShowApplyPageEvent(billType, WTCApplyType.SELF,
                new BillShowParameter());
        WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class,
                "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
        proxy.invokeReplace(extPlugin -> {
            extPlugin.beforeShowApplyPage(beforeShowApplyPageEvent);
        });
        FormShowParameter formShowParameter = beforeShowApplyPageEvent.getFormShowParameter();
        if (BillCommonService.getInstance().hasFormId(beforeShowApplyPageEvent)) {
            getView().showForm(formShowParameter);
            return;
        }

        IFormView view = this.getView();
        BillShowParameter parameter = PersonHomePCBusiness.getInstance().getBillShowParameter(view.getFormShowParameter().getAppId(), formId, view);
        // When no standard bill parameter can be built, nothing is shown.
        if (parameter == null) {
            return;
        }

        // One page id is cached per form, for example under "wtabm_vaapplyself_addNewPageId", so
        // repeated clicks on the same bill reuse the first page id instead of creating a new one.
        String key = formId + "_addNewPageId";
        String pageId = view.getPageCache().get(key);
        if (StringUtils.isNotBlank(pageId)) {
            parameter.setPageId(pageId);
        } else {
            view.getPageCache().put(key, parameter.getPageId());
        }
        view.showForm(parameter);
    }

    /**
     * 打开定额明细列表
     */
    private void showQTLineDetailList() {
        // Reads the clicked quota row. Its quotasourceid is used as a page cache key whose value
        // must be a JSON array of quota detail ids.
        int openIndex = getModel().getEntryCurrentRowIndex("qtentryentitycount");
        String openName = (String) getModel().getValue("datasounameqt", openIndex);
        String quotaSourceId = String.valueOf(getModel().getValue("quotasourceid", openIndex));
        List<Long> quotaDetailIdList = JSON.parseArray(getView().getPageCache().get(quotaSourceId), Long.class);
        ListShowParameter listShowParameter = new ListShowParameter();
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        List<QFilter> qFilters = Lists.newArrayList();
        qFilters.add(new QFilter("id", "in", quotaDetailIdList));
        listFilterParameter.setQFilters(qFilters);
        listShowParameter.setListFilterParameter(listFilterParameter);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setBillFormId("wtss_qtlinedetaillayout");
        // The page id combines the layout, this page's id and the quota source, so each source
        // opens into its own tab.
        listShowParameter.setPageId("wtss_qtlinedetaillayout" + getView().getPageId() + quotaSourceId);
        // The list receives the quota date's year as selectYear.
        listShowParameter.setCustomParam("selectYear", WTCDateUtils.date2Str(this.getModel().getDataEntity().getDate("qtdate"), "yyyy"));
        listShowParameter.setCaption(ResManager.loadKDString("定额明细-{0}", "PersonHomePCPlugin_3", "wtc-wtss" +
                "-formplugin", openName));
        getView().showForm(listShowParameter);
    }

    /**
     * 跳转至打卡单列表、考勤确认单详情
     */
    private void showAttConfirmPage() {
        // An absent or non-numeric cached id is logged and reported as a business exception; an id
        // of 0 ends the method without opening anything.
        Long attConfirmId;
        try {
            attConfirmId = Long.valueOf(getPageCache().get("attConfirmId"));
        } catch (Exception e) {
            LOG.warn("PersonHomePCPlugin.showAttConfirmPage.getAttConfirmIdError:{}", e.getMessage());
            throw new KDBizException(ResManager.loadKDString("获取考勤确认记录数据异常，请联系管理员处理。", "PersonHomePCPlugin_6", "wtc-wtss-formplugin"));
        }
        if (attConfirmId == 0L) {
            return;
        }
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        queryParam.setIds(Collections.singleton(attConfirmId));
        // 同时查询未生效的数据
        queryParam.setQueryNotEffect(true);
        List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance()
                .queryAttConfirmRecordModelList(queryParam);
        if (WTCCollections.isEmpty(recordModels)) {
            return;
        }
        AttConfirmRecordModel currentRecordModel = recordModels.get(0);
        AttConRecordStatusEnum status = currentRecordModel.getStatus();
        AttConfirmDataStatusEnum dataStatus = currentRecordModel.getDataStatus();
        // A sent and effective record opens the PC confirmation list; any other record opens the
        // confirmation bill's detail. Both reply through the "attconf" callback.
        if (AttConRecordStatusEnum.SEND.equals(status) && AttConfirmDataStatusEnum.EFFECT.equals(dataStatus)) {
            // 打开打卡单确认单列表
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("wtss_attconfirmlistpc");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setParentPageId(getView().getPageId());
            showParameter.setCloseCallBack(new CloseCallBack(this, "attconf"));
            showParameter.setCustomParam("cache_attfile_boid", getPageCache().get("cache_attfile_boid"));
            showParameter.setCustomParam("cache_id_employeeid", getPageCache().get("cache_id_employeeid"));
            showParameter.setCustomParam("currentrecordid", String.valueOf(attConfirmId));
            showParameter.setCustomParam("confirmtype", currentRecordModel.getType().getCode());
            getView().showForm(showParameter);
        } else {
            // 打开考勤确认单详情
            FormShowParameter detailParameter = new FormShowParameter();
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Modal);
            detailParameter.setOpenStyle(openStyle);
            detailParameter.setParentPageId(getView().getPageId());
            detailParameter.setFormId("wtam_attconfirmbill");
            detailParameter.setCloseCallBack(new CloseCallBack(this, "attconf"));
            detailParameter.setCustomParam("attConfirmBillId", attConfirmId);
            detailParameter.setCustomParam("source", "personhome");
            detailParameter.setCustomParam("attfile", Long.valueOf(getPageCache().get("cache_attfile_boid")));
            getView().showForm(detailParameter);
        }
    }

    private EntryType getPerEntryEntityType(DynamicObjectCollection dynamicObjects) {
        // Returns the entry type from the cache, deserialising it from Base64. When nothing is
        // cached, it uses the first row's type and stores it, or returns null if there are no
        // rows. A cached value that cannot be deserialised is logged and raised as a business
        // exception.
        String entryTypeJSONStr = getPageCache().get("perentryentitycounttype");
        EntryType entryType;
        if (WTCStringUtils.isEmpty(entryTypeJSONStr)) {
            if (WTCCollections.isEmpty(dynamicObjects)) {
                return null;
            }
            entryType = (EntryType) dynamicObjects.get(0).getDynamicObjectType();
            getPageCache().put("perentryentitycounttype", WTCSerializationUtils.toJsonString(entryType));
        } else {
            try {
                entryType = (EntryType) WTCSerializationUtils.deSerializeFromBase64(entryTypeJSONStr);
            } catch (Exception e) {
                LOG.warn("PersonHomePCPlugin.getPerEntryEntityType.Error:", e);
                throw new KDBizException(ResManager.loadKDString("获取期间统计数据失败，请联系管理员处理。", "PersonHomePCPlugin_7","wtc-wtss-formplugin"));
            }
        }
        return entryType;
    }

}
