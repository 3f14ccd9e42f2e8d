/*
 * Runs a PC team attendance home page: it takes an AttStatisticQueryParam from the page cache and
 * uses it to fill the day or period statistic cards, the attendance gauge, the ranking list, the
 * bar chart and an embedded quota list. Each user action follows the same steps. A field change, a
 * radio switch or a config form closing changes the param, passes its dates through
 * MobileHomePageBusiness.checkDate, writes the param back to the page cache and then reloads the
 * affected areas. The page cache also holds the statistic, ranking and chart lists as JSON, so
 * clicks on a row or a bar can find the data source behind them. A handler that reads the cache
 * therefore sees only what an earlier handler wrote back.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.attstatistics.AttStatisticsFormService;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttStatisticsService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.RankingDataServiceHelper;
import kd.wtc.wtss.business.servicehelper.pc.StaffPCAppConfigService;
import kd.wtc.wtss.common.constants.MobileTeamHomeConstants;
import kd.wtc.wtss.common.constants.TeamHomePCConstants;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.AttendanceDataModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * 团队考勤首页PC版
 *
 */
public class TeamHomePCPlugin extends AbstractFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, TeamHomePCConstants {


    private static final Log LOG = LogFactory.getLog(TeamHomePCPlugin.class);

    private final MobileTeamHomeBusiness mobileTeamHomeBusiness = MobileTeamHomeBusiness.getInstance();
    private final MobileHomePageBusiness mobileHomePageBusiness = MobileHomePageBusiness.getInstance();
    /**
     * Page-cache flag keys. They let loadQuotaStatistics (IS_NOT_FIRST) and the affiliateadminorg
     * branch of propertyChanged (IS_NOT_FIRST2) reset a field themselves. If that reset raises
     * propertyChanged again, the flag makes the inner call skip the date check instead of failing
     * and resetting once more. The inner call then removes the flag.
     */
    private static final String IS_NOT_FIRST = "isNotFirst";
    private static final String IS_NOT_FIRST2 = "isNotFirst2";


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Every key registered here needs a matching case in click. The six barchartap keys must
        // keep a numeric suffix, because click strips the prefix and uses the rest as an index
        // into the cached chart list.
        this.addClickListeners("attstavector", "rankvector", "stachavector");
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Row hyperlinks on the statistic cards go to hyperLinkClick, which uses the row index to
        // pick the matching entry of the cached statistic list.
        entryGrid.addHyperClickListener(this);
        this.addClickListeners("vacationflex", "overtimeflex", "travelflex",
                "signflex", "swshiftflex", "seemoreflex", "seemore");
        this.addClickListeners("barchartap0", "barchartap1", "barchartap2",
                "barchartap3", "barchartap4", "barchartap5");
        // beforeF7Select handles the three lookups registered here. Only affiliateadminorg and
        // quotaattitem get a list filter, but the org lookup also refreshes the admin-org data
        // stored in the cached param.
        BasedataEdit orgEdit = this.getControl("org");
        orgEdit.addBeforeF7SelectListener(this);
        BasedataEdit adminOrgEdit = this.getControl("affiliateadminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);

        BasedataEdit quotaAttItemEdit = this.getControl("quotaattitem");
        quotaAttItemEdit.addBeforeF7SelectListener(this);

    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        // Sets up the page from the cached PC query param: it fills the org and date fields,
        // limits the date pickers, loads the statistic cards, the attendance gauge, the ranking
        // and the chart, and shows the quota page only when the rule has a quota config. It ends
        // with the day layout.
        super.beforeBindData(eventObject);

        //获取统计信息
        AttStatisticQueryParam cacheAttStatisticQueryParam = AttStatisticsFormService.getInstance()
                .getCacheAttStatisticQueryParam(getView(), StaCombinationTerminal.PC);
        // With no cached param the page is switched to the failed state without any message. That
        // state also blocks later statistic-type switches through the pagestatus flag.
        if (cacheAttStatisticQueryParam == null) {
            //初始化
            LOG.info("cacheAttStatisticQueryParam is null ");
            initDataFail();
            return;
        }

        // A rule id of 0 means no self-service scheme was found for the user. The page is locked
        // in the same way as above, and an error notification is shown as well.
        if (cacheAttStatisticQueryParam.getRuleId().longValue() == 0L) {
            initDataFail();
            getView().showErrorNotification(ResManager.loadKDString("未配置假勤自助方案，请联系管理员。", "MobileTeamHomeFormPlugin_10", "wtc-wtss-formplugin", new Object[0]));
            return;
        }
        // The empty-data panel is hidden first. statisticShowTop shows it again if the statistic
        // list turns out to be empty.
        this.getView().setVisible(Boolean.FALSE, new String[]{"attdatanullflex"});
        setQuickLaunchVisible(cacheAttStatisticQueryParam.getRuleId());

        // 如果有规则
        Date queryDate = cacheAttStatisticQueryParam.getQueryDate();

        // The model fields are filled from the cached param before any area loads, so the
        // displayed org and dates match the values the queries use.
        this.getModel().setValue("affiliateadminorg", cacheAttStatisticQueryParam.getAffiliateAdminOrgId());
        this.getModel().setValue("daydate", queryDate);
        this.getModel().setValue("changeyear", queryDate);
        // Limits the date and month pickers to the range that setDateEditRange derives from the
        // query date.
        TeamHomeServiceHelper.getInstance().setDateEditRange(queryDate, getView(), "daydate", "changeyear");
        // 日统计数据
        initDayOrPeriodStatistic(cacheAttStatisticQueryParam);
        //考勤排班
        initAttendance(queryDate, cacheAttStatisticQueryParam.thenAttFileSet());
        //排行榜和统计图表
        rankingAndChartInit(cacheAttStatisticQueryParam);

        DynamicObject ruleDy = SchemaServiceHelper.getInstance().queryRuleData(cacheAttStatisticQueryParam.getRuleId());
        // Without a quota config on the rule the quota statistic page stays hidden, and the quota
        // source set in the param is left unchanged.
        if (null == ruleDy.get("quotaconfig")) {
            //没有配置额度不显示额度统计
            this.getView().setVisible(false, new String[]{"quotapage"});
        } else {
            long quotaConfigId = WTCDynamicObjectUtils.getBaseDataId(ruleDy, "quotaconfig");
            DynamicObject quotaConfigDy = SchemaServiceHelper.getInstance().loadQuotaConfig(quotaConfigId);
            //额度来源
            Set<Long> quotaSourceIdSet = quotaConfigDy.getDynamicObjectCollection("entryentity").stream()
                    .filter(dy -> "0".equals(dy.getString("terminal")) || "2".equals(dy.getString("terminal")))
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "quotasource")).collect(Collectors.toSet());
            cacheAttStatisticQueryParam.setQuotaSourceIdSet(quotaSourceIdSet);
            // Written back because beforeF7Select later reads getQuotaSourceIdSet from the cache
            // to filter the quotaattitem lookup.
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), cacheAttStatisticQueryParam);
            // Sets the default quota item to the one that querySeqMinQuotaSource picks from the
            // allowed sources.
            this.getModel().setValue("quotaattitem", SchemaServiceHelper.getInstance().querySeqMinQuotaSource(quotaSourceIdSet));
        }

        setPageVisible(0, cacheAttStatisticQueryParam);

    }

    private void initDataFail() {
        // Locks the page: it hides every statistic area, the year and quota fields and all
        // quick-launch entries, and sets the view to read-only.
        getView().setVisible(Boolean.FALSE, "daychartflex", "entityflex");
        getView().setVisible(Boolean.FALSE, "rankingentity", "changeyear", "useyear", "quotaattitem");
        this.getView().setStatus(OperationStatus.VIEW);
        MobileTeamHomeConstants.QUICK_LAUNCH_MAP.keySet().forEach(key ->
                getView().setVisible(Boolean.FALSE, MobileTeamHomeConstants.QUICK_LAUNCH_MAP.get(key)));
        // pagestatus "1" is the marker that changeStaType checks before it does anything.
        this.getPageCache().put("pagestatus", "1");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Before the lookup opens, the admin orgs the user may pick are collected into a list of
        // ids and a per-person map. Both are stored in the cached param and written back, so the
        // filter below and later readers of the cache use the same org list.
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // 收集可选的挂靠行政组织
        Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap = new HashMap<>(16);
        List<Long> allAdminOrgIdList = new ArrayList<>(1);
        AttStatisticsFormService.getInstance().collectAdminOrgIdByPersonIdPlusMap(getView(), allAdminOrgIdList, adminOrgIdByPersonIdPlusMap);

        AttStatisticQueryParam cacheAttStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(getView(), StaCombinationTerminal.PC);
        // Without a cached param the lookup opens with its default list and no filter.
        if (cacheAttStatisticQueryParam == null) {
            return;
        }
        cacheAttStatisticQueryParam.setAdminOrgIdByPersonIdPlusMap(adminOrgIdByPersonIdPlusMap);
        cacheAttStatisticQueryParam.setAllAdminOrgIdList(allAdminOrgIdList);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), cacheAttStatisticQueryParam);
        if ("affiliateadminorg".equals(beforeF7SelectEvent.getProperty().getName()) && null != cacheAttStatisticQueryParam) {
            // Switches the lookup to the bos_listf7 list form and limits it to the collected admin
            // org ids, with a fixed caption.
            formShowParameter.setFormId("bos_listf7");
            QFilter qFilter = new QFilter("id", "in", cacheAttStatisticQueryParam.getAllAdminOrgIdList());
            formShowParameter.getListFilterParameter().setFilter(qFilter);
            beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("挂靠行政组织", "TeamHomePCPlugin_8", "wtc-wtss-formplugin", new Object[0]));
            // 如果是额度项目
        } else if ("quotaattitem".equals(beforeF7SelectEvent.getProperty().getName()) && null != cacheAttStatisticQueryParam) {
            // Limits the quota item lookup to the quota sources cached in beforeBindData. If no
            // quota config was found there, the set holds whatever the cached param already
            // carried.
            QFilter qFilter = new QFilter("id", "in", cacheAttStatisticQueryParam.getQuotaSourceIdSet());
            formShowParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Opens the attendance statistic detail for the clicked card. The JSON list is read from
        // the day or period statistic cache key, chosen by the current statistic type.
        AttStatisticQueryParam cacheAttStatisticQueryParam = this.getAttStatisticQueryParam();
        String statisticJson = StaTypeEnum.DAILY == cacheAttStatisticQueryParam.getStaTypeEnum() ?
                this.getView().getPageCache().get("cache_id_daystatistic") : this.getView().getPageCache().get("cache_id_perstatistic");
        List<AttDataSourceModel> attDataSourceModels = SerializationUtils.fromJsonStringToList(statisticJson, AttDataSourceModel.class);
        // 取当前行对象
        AttDataSourceModel attDataSourceModel = attDataSourceModels.get(event.getRowIndex());
        // These changes go only into the param passed to the wtss_pcteamattstat modal. The page
        // cache is not updated here.
        cacheAttStatisticQueryParam.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_STATISTICS);
        // 设置当前查询的统计源
        cacheAttStatisticQueryParam.setChickSourceId(attDataSourceModel.getAttDataSourceId());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtss_pcteamattstat");
        showParameter.setCustomParam("homeDetailListModel", SerializationUtils.toJsonString(cacheAttStatisticQueryParam));
        this.getView().showForm(showParameter);
    }


    private AttStatisticQueryParam getAttStatisticQueryParam() {
        // Reads the param through getCacheAttStatisticQueryParamEx and the view's page cache.
        // Other handlers use getCacheAttStatisticQueryParam instead.
        return AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParamEx(this.getView().getPageCache());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the five quick-launch cases below use this parameter. For every other key it is
        // created and then left unused.
        BillShowParameter formShowParameter = new BillShowParameter();
        AttStatisticQueryParam attStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(this.getView().getPageCache());
        // Without a cached param every click is ignored, including the quick-launch entries.
        if (attStatisticQueryParam == null) {
            return;
        }
        Long ruleId = attStatisticQueryParam.getRuleId();
        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();

        switch (key) {
            case "attstavector":
                // The three config icons share one routine. Each call passes the close-action ids
                // for daily and period mode and the layout code ("1" statistics, "2" ranking, "3"
                // chart) that showConfigPage turns into the caption and the source parameter.
                showConfigPageByStaType(ruleId, staTypeEnum, "close_wtss_attdayset", "1", "close_wtss_attperset");
                break;
            case "rankvector":
                showConfigPageByStaType(ruleId, staTypeEnum, "close_wtss_rankdayset", "2", "close_wtss_rankperset");
                break;
            case "stachavector":
                showConfigPageByStaType(ruleId, staTypeEnum, "close_wtss_stadayset", "3", "close_wtss_staperset");
                break;
            case "vacationflex":
                genShowOtherBill(formShowParameter, "wtabm_vaapply");
                break;
            case "overtimeflex":
                genShowOtherBill(formShowParameter, "wtom_overtimeapplybill");
                break;
            case "travelflex":
                genShowOtherBill(formShowParameter, "wtam_busitripbill");
                break;
            case "signflex":
                genShowOtherBill(formShowParameter, "wtpm_supsignpc");
                break;
            case "swshiftflex":
                genShowOtherBill(formShowParameter, "wts_swshiftbill");
                break;
            case "seemoreflex":
            case "seemore":
                // Type "1" opens the detail of the ranking row that is currently selected, so no
                // index is passed.
                seeMoreRankChartInfo(staTypeEnum, "1", "");
                break;
            case "barchartap0":
            case "barchartap1":
            case "barchartap2":
            case "barchartap3":
            case "barchartap4":
            case "barchartap5":
                // For example, key "barchartap3" gives "3". clickRankingMore parses this and takes
                // element 3 of the cached chart list.
                String number = key.replaceAll("barchartap", "");
                seeMoreRankChartInfo(staTypeEnum, "2", number);
                break;
            default:
        }
    }

    private void genShowOtherBill(BillShowParameter formShowParameter,
                                  String targetFormId) {
        // Opens the application bill as a reentrant tab in the main page with a fixed permission
        // item id.
        formShowParameter.setEnableUserReentrant(true);
        Optional.ofNullable(formShowParameter.getOpenStyle())
                .ifPresent(style -> style.setShowType(ShowType.MainNewTabPage));
        formShowParameter.setFormId(targetFormId);
        // setFormId must come first, because getNewPageId reads the form id back from the
        // parameter.
        String newPageId = getNewPageId(targetFormId, formShowParameter);
        formShowParameter.setPageId(newPageId);
        formShowParameter.setPermissionItemId("47156aff000000ac");
        this.getView().showForm(formShowParameter);
    }

    private void showConfigPageByStaType(Long ruleId, StaTypeEnum staTypeEnum, String dailyCloseActionId, String applyLayout, String periodCloseActionId) {
        // A missing or zero rule shows a warning and opens nothing.
        if (this.isRuleNull(staTypeEnum,ruleId)) {
            return;
        }
        // DAILY opens config type "A" with the daily close id. Every other type, including QUOTA,
        // opens type "B" with the period close id. closedCallBack switches on the close id to
        // decide what to reload.
        if (StaTypeEnum.DAILY == staTypeEnum) {
            CloseCallBack staCloseCallBack = new CloseCallBack(this, dailyCloseActionId);
            this.showConfigPage(this.getView(), staCloseCallBack, "A", applyLayout);
        } else {
            CloseCallBack staCloseCallBack = new CloseCallBack(this, periodCloseActionId);
            this.showConfigPage(this.getView(), staCloseCallBack, "B", applyLayout);
        }
    }

    private String getNewPageId(String targetFormId,
                                BillShowParameter formShowParameter) {
        // Because the form id was already set to targetFormId, the id is the root page id, then
        // "wtss", then the form id twice. For example, root "R1" and form "wtabm_vaapply" give
        // "R1wtsswtabm_vaapplywtabm_vaapply". A repeat click from the same root page therefore
        // gives the same id.
        return this.getView().getFormShowParameter().getRootPageId() + "wtss" +
                targetFormId + formShowParameter.getFormId();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // 仅处理确定按钮返回
        if (null == returnData || !"btndetermine".equals(((Map) returnData).get("op"))) {
            return;
        }
        // A return that carries data_change "1" also stops here without any reload.
        if (null != returnData && "1".equals(((Map) returnData).get("data_change"))) {
            return;
        }

        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        // 统计日期
        Date queryDate = attStatisticQueryParam.getQueryDate();

        // The statistic type set in each case only steers the refresh calls that follow it. The
        // param is not written back to the page cache in this method.
        switch (actionId) {
            case "close_wtss_attdayset":
                attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
                // 刷新统计区域
                initDayOrPeriodStatistic(attStatisticQueryParam);
                // 刷新考勤排班区域
                initAttendance(queryDate, attStatisticQueryParam.getAttFileMap().keySet());
                break;
            case "close_wtss_attperset":
                attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
                // 刷新统计区域
                initDayOrPeriodStatistic(attStatisticQueryParam);
                break;
            case "close_wtss_rankdayset":
                // No break: the ranking case sets the changeNumSelect marker and then runs the
                // chart case's reload. The same holds for the period pair below.
                this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            case "close_wtss_stadayset":
                if (closedCallBackEvent.getReturnData() == null) {
                    return;
                }
                attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
                // 刷新排行榜和统计图表
                rankingAndChartInit(attStatisticQueryParam);
                break;
            case "close_wtss_rankperset":
                this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            case "close_wtss_staperset":
                if (closedCallBackEvent.getReturnData() == null) {
                    return;
                }
                attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
                // 刷新排行榜和统计图表
                rankingAndChartInit(attStatisticQueryParam);
                break;
        }
    }


    /**
     * 切换统计类型
     */
    private void changeStaType(String staType) {
        // Handles the statistic-type radio: "1" is daily, "2" is period, "3" is quota. Any other
        // value reaches only the quick-launch refresh.
        this.getView().showLoading(null);
        String pageStatus = this.getView().getPageCache().get("pagestatus");
        // A page locked by initDataFail ignores the switch.
        if ("1".equals(pageStatus)) {
            return;
        }
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        Long ruleId = attStatisticQueryParam.getRuleId();
        // 日统计、期间统计、额度统计
        if ("1".equals(staType)) {
            // The day layout is applied and the DAILY type is cached before the rule check, so
            // even with no rule the cards and chart are hidden under the day layout.
            this.setPageVisible(0, attStatisticQueryParam);
            attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
            if (ruleId.longValue() == 0L) {
                getView().setVisible(Boolean.FALSE, "daychartflex", "entityflex");
                return;
            }
            // If the cached query date fails validation, the date falls back to the start of the
            // day returned by WTSSDateUtils.getLastDate. It is cached and also pushed into the
            // daydate field.
            if (!MobileHomePageBusiness.getInstance().checkDate(false, "1", this.getView(), attStatisticQueryParam, new Tuple<>(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.getQueryDate()))) {
                Date queryDate = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
                attStatisticQueryParam.setQueryDate(queryDate);

                AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
                this.getModel().setValue("daydate", queryDate);
            }
            initDayOrPeriodStatistic(attStatisticQueryParam);
            rankingAndChartInit(attStatisticQueryParam);
            // Only daily mode reloads the attendance gauge, using the date that may have just been
            // replaced.
            initAttendance(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.getAttFileMap().keySet());
            // 期间
        } else if ("2".equals(staType)) {
            // 重置统计，
            attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
            setPageVisible(1, attStatisticQueryParam);
            // The period check uses the start and end dates of the cached month.
            Tuple<Date, Date> tupleDate = new Tuple<>(attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate());
            // 校验日期，如果报错
            if (!MobileHomePageBusiness.getInstance().checkDate(false, "2", this.getView(), attStatisticQueryParam, tupleDate)) {
                // The fallback period is the whole month that contains the last date: its first
                // day becomes the start and its last day the end.
                Date date = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
                attStatisticQueryParam.setQueryStartDate(WTCDateUtils.getBeginDayOfMonth(date));
                attStatisticQueryParam.setQueryEndDate(WTCDateUtils.getEndDayOfMonth(date));
                // 重新设置期间档案ID集合
                Set<Long> periodEntryIdSet = AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate(), attStatisticQueryParam.getAttFileMap().keySet());
                attStatisticQueryParam.setPeriodEntrySet(periodEntryIdSet);
                // 存入缓存
                AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
                getModel().setValue("changeyear", WTCDateUtils.getBeginDayOfMonth(date));
            }
            // 刷新
            initDayOrPeriodStatistic(attStatisticQueryParam);
            rankingAndChartInit(attStatisticQueryParam);
        } else if ("3".equals(staType)) {
            attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.QUOTA);
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
            setPageVisible(2, attStatisticQueryParam);
            // Passing "3" selects the case in loadQuotaStatistics that moves an invalid year to
            // the year of the last date, instead of only rejecting it.
            this.loadQuotaStatistics(staType);
        }
        // Quick-launch visibility is set again from the rule after every completed switch.
        setQuickLaunchVisible(ruleId);
        this.getView().hideLoading();
    }

    /**
     * 额度统计
     *
     * @param fieldName 触发加载的字段名
     */
    private boolean loadQuotaStatistics(String fieldName) {
        // Loads the quota list into the quotastatistics container. It returns false when the year
        // check fails or when the org or quota item is missing. It returns true after the list is
        // shown, and also when no year is set, in which case nothing happens.
        Date useYear = (Date) this.getModel().getValue("useyear");
        if (useYear == null) {
            return true;
        }
        // 根据使用年度查询额度，使用当前已选择的行政组织。
        Date startDate = WTCDateUtils.getBeginDayOfYear(useYear);
        Date endDate = WTCDateUtils.getEndDayOfYear(useYear);
        AttStatisticQueryParam attStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(getView().getPageCache());
        Tuple<Date, Date> dateTuple = new Tuple<>(startDate, endDate);
        switch (fieldName) {
            case "useyear":
            case "quotaattitem":
                // 校验日期
                if (!"true".equals(this.getView().getPageCache().get(IS_NOT_FIRST))) {
                    if (!MobileHomePageBusiness.getInstance().checkDate(true, "3", this.getView(), attStatisticQueryParam, dateTuple)) {
                        // 校验不通过
                        if (fieldName.contains("useyear")) {
                            //设置第一次标识为 true
                            this.getPageCache().put(IS_NOT_FIRST, "true");
                            // The year is reset to the cached period start date, and this reset
                            // can raise propertyChanged again. The flag set above lets that nested
                            // call run without a new check.
                            this.getModel().setValue("useyear", attStatisticQueryParam.getQueryStartDate());
                        }
                        return false;
                    }
                }
                this.getPageCache().remove(IS_NOT_FIRST);
                break;
            case "3":
                // 日期校验不通过时，切换到最近日期所在年度
                if (!MobileHomePageBusiness.getInstance().checkDate(false, "3", this.getView(), attStatisticQueryParam, dateTuple)) {
                    Date date = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
                    startDate = WTCDateUtils.getBeginDayOfYear(date);
                    endDate = WTCDateUtils.getEndDayOfYear(date);
                    this.getModel().setValue("useyear", attStatisticQueryParam.getQueryStartDate());
                    // Two assignments are made in a row. The second one decides the value that
                    // stays in the field: the start of the last date's year.
                    this.getModel().setValue("useyear", startDate);
                }
                break;
            case "quotaconfig":
                if (!MobileHomePageBusiness.getInstance().checkDate(true, "3", this.getView(), attStatisticQueryParam, dateTuple)) {
                    return false;
                }
                break;
            default:
                break;
        }
        // An admin org is required, because the persons and attendance files are taken from it.
        DynamicObject affiliateAdminOrg = (DynamicObject) this.getModel().getValue("affiliateadminorg");
        if (null == affiliateAdminOrg) {
            return false;
        }
        Long affiliateAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(affiliateAdminOrg, "id");
        // Finds persons under the selected org within the year, then their attendance file ids for
        // the same org and range. The embedded list is filtered to those ids.
        Set<Long> personIdSet = TeamHomeServiceHelper.getInstance().getPersonId(startDate, endDate, Collections.singleton(affiliateAdminOrg.getLong("id")));
        Set<Long> attFileIdSet = TeamHomeServiceHelper.getInstance().getAttFileIdSet(personIdSet,
                affiliateAdminOrgId, startDate, endDate);
        QFilter qFilter = new QFilter("id", "in", attFileIdSet);
        Map<String, Object> customParamMap = Maps.newHashMapWithExpectedSize(7);
        DynamicObject quotaAttItem = (DynamicObject) this.getModel().getValue("quotaattitem");
        // Without a quota item no list is shown. The error is logged and false is returned.
        if (quotaAttItem == null) {
            if (LOG.isErrorEnabled()) {
                LOG.error("loadQuotaStatistics quotaAttItem is null");
            }
            return false;
        }
        // Seven entries, matching the expected map size. They give the embedded list its item,
        // year, files, persons, range and org.
        customParamMap.put("quotaattitem", quotaAttItem.getLong("id"));
        customParamMap.put("useyear", this.getModel().getValue("useyear"));
        customParamMap.put("attfileid", attFileIdSet);
        customParamMap.put("person", personIdSet);
        customParamMap.put("startdate", startDate);
        customParamMap.put("enddate", endDate);
        customParamMap.put("affiliateadminorg", affiliateAdminOrg.getLong("id"));
        ListShowParameter listShowParameter = this.getQuotaListShowParameter(qFilter, customParamMap);
        this.getView().showForm(listShowParameter);
        return true;
    }

    private ListShowParameter getQuotaListShowParameter(QFilter qFilter, Map<String, Object> customParamMap) {
        // Builds a wtbs_onlylist list for the wtss_pcquotastatistics bill, shown inside the
        // quotastatistics container, with the file-id filter and the custom parameters given.
        ListShowParameter listShowParameter = new ListShowParameter();
        // 设定前端显示类型
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置单据标识
        listShowParameter.setBillFormId("wtss_pcquotastatistics");
        listShowParameter.getOpenStyle().setTargetKey("quotastatistics");
        listShowParameter.setFormId("wtbs_onlylist");
        // 设置传入参数
        listShowParameter.setCustomParams(customParamMap);
        listShowParameter.getListFilterParameter().setFilter(qFilter);
        return listShowParameter;
    }

    /**
     * 设置显示
     */
    private void setPageVisible(int type, AttStatisticQueryParam attStatisticQueryParam) {
        // 日统计显示规则
        if (type == 0) {
            this.getView().setVisible(Boolean.TRUE, "daydate", "dayandperiod");
            this.getView().setVisible(attStatisticQueryParam.isShowBoard(), "daychartflex");
            this.getView().setVisible(Boolean.FALSE, "useyear", "quotaattitem", "quotastatistics", "changeyear");
            // 期间统计显示规则
        } else if (type == 1) {
            this.getView().setVisible(Boolean.FALSE, "daydate", "daychartflex", "useyear", "quotaattitem", "quotastatistics");
            this.getView().setVisible(Boolean.TRUE, "dayandperiod", "changeyear");
            // 额度统计显示规则
        } else if (type == 2) {
            this.getView().setVisible(Boolean.FALSE, "daydate", "daychartflex", "dayandperiod", "changeyear");
            this.getView().setVisible(Boolean.TRUE, "useyear", "quotaattitem", "quotastatistics");
        }
    }

    /**
     * 设置快速申请区域
     */
    private void setQuickLaunchVisible(Long ruleId) {
        // The apps configured on the rule decide which entries are shown. Each control key in
        // QUICK_LAUNCH_MAP is shown only when its app code is in the rule's list.
        List<String> ruleAppCodes = StaffPCAppConfigService.getRuleAllApps(ruleId);
        if (LOG.isDebugEnabled()) {
            LOG.debug("setQuickLaunchVisible#showTeamConfig:{} ", ruleAppCodes);
        }
        // An empty list hides the whole quick-entry container. The loop below then also hides
        // every single entry.
        if (HRCollUtil.isEmpty(ruleAppCodes)) {
            this.getView().setVisible(Boolean.FALSE, "quickentryflex");
        }
        // 按照假勤自助方案显示
        for (Map.Entry<String, String> entry : MobileTeamHomeConstants.QUICK_LAUNCH_MAP.entrySet()) {
            if (!ruleAppCodes.contains(entry.getKey())) {
                getView().setVisible(Boolean.FALSE, MobileTeamHomeConstants.QUICK_LAUNCH_MAP.get(entry.getKey()));
            } else {
                getView().setVisible(Boolean.TRUE, MobileTeamHomeConstants.QUICK_LAUNCH_MAP.get(entry.getKey()));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String fieldName = propertyChangedArgs.getProperty().getName();
        // Only the first entry of the change set is read. With an empty change set both values
        // count as null.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ? propertyChangedArgs.getChangeSet()[0].getNewValue() : null;
        Object oldValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ? propertyChangedArgs.getChangeSet()[0].getOldValue() : null;


        // Clearing the org, the day or the month is not allowed: the old value is written back and
        // nothing reloads in this call.
        if (newValue == null) {
            if (HRStringUtils.equals("affiliateadminorg", fieldName)) {
                this.getModel().setValue("affiliateadminorg", oldValue);
                return;
            }
            if (HRStringUtils.equals("daydate", fieldName)) {
                this.getModel().setValue("daydate", oldValue);
                return;
            }
            if (HRStringUtils.equals("changeyear", fieldName)) {
                this.getModel().setValue("changeyear", oldValue);
                return;
            }
        }
        // Clearing any other field, such as the year or the quota item, is ignored.
        if (newValue == null) {
            return;
        }
        //日期选择事件逻辑方法
        if (HRStringUtils.equals("daydate", fieldName)) {
            dayDateChange(newValue);
            //期间选择事件逻辑方法
        } else if (HRStringUtils.equals("changeyear", fieldName)) {
            periodDateChange(newValue);
            //挂靠行政组织变更
        } else if (HRStringUtils.equals("affiliateadminorg", fieldName)) {
            DynamicObject affiliateAdminOrg = getModel().getDataEntity().getDynamicObject("affiliateadminorg");
            // 如果新的行政组织值为空，说明清空操作
            if (affiliateAdminOrg == null) {
                long attOrgId = Long.parseLong(this.getView().getPageCache().get("cacheid_attorgid"));
                this.getModel().setValue("affiliateadminorg", attOrgId);
                return;
            }
            long attOrgId = affiliateAdminOrg.getLong("id");
            // If the org reload fails its date check, the cached param and the field both go back
            // to the old org. IS_NOT_FIRST2 makes the propertyChanged raised by that reset skip
            // the reload.
            if (!"true".equals(this.getView().getPageCache().get(IS_NOT_FIRST2))) {
                if (!setTeamPageRef(attOrgId)) {
                    //设置第一次标识为 true
                    this.getPageCache().put(IS_NOT_FIRST2, "true");
                    AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
                    long oldAdminOrgId = WTCDynamicObjectUtils.getBaseDataId((DynamicObject) propertyChangedArgs.getChangeSet()[0].getOldValue(), "id");
                    attStatisticQueryParam.setAffiliateAdminOrgId(oldAdminOrgId);
                    //校验不通过，恢复原行政组织
                    AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
                    this.getModel().setValue("affiliateadminorg", propertyChangedArgs.getChangeSet()[0].getOldValue());
                }
            }
            // The flag is cleared on every path, so the next user change to the org is checked
            // again.
            this.getPageCache().remove(IS_NOT_FIRST2);
        } else if (fieldName.contains("numselect")) {
            // A change to a numselect field redraws the chart from the cached chart list and does
            // not query again.
            String attDataSource = this.getView().getPageCache().get("attDataSourceChart");
            List<AttDataSourceModel> attDataSourceModels = SerializationUtils.fromJsonStringToList(attDataSource, AttDataSourceModel.class);
            this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            RankingDataServiceHelper.initChart(attDataSourceModels, getView());
        } else if (fieldName.contains("useyear") || fieldName.contains("quotaattitem")) {
            this.loadQuotaStatistics(fieldName);
        } else if (HRStringUtils.equals("statradiogroup", fieldName)) {
            String staType = String.valueOf(newValue);
            this.changeStaType(staType);
        }
    }


    private void dayDateChange(Object newValue) {
        // Checks the picked day. If it is invalid, the field goes back to the cached query date.
        // If it is valid, the date is stored and cached, and the cards, ranking, chart and gauge
        // reload when a rule exists.
        AttStatisticQueryParam attStatisticQueryParam = getAttStatisticQueryParam();
        Date queryDate = attStatisticQueryParam.getQueryDate();
        if (newValue == null) {
            this.getModel().setValue("daydate", queryDate);
            return;
        }
        //检验日期
        boolean result = MobileHomePageBusiness.getInstance().checkDate(true, "1", this.getView(),
                attStatisticQueryParam, new Tuple<>((Date) newValue, (Date) newValue));
        // 如果日期不正确，重置，不进行之后的操作处理
        if (!result) {
            this.getModel().setValue("daydate", queryDate);
            return;
        }
        //统计类型为日，重新设置日期，并设置参数
        attStatisticQueryParam.setQueryDate((Date) newValue);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
        // 规则有效时重新加载统计数据
        if (attStatisticQueryParam.getRuleId().longValue() != 0L) {
            initDayOrPeriodStatistic(attStatisticQueryParam);
            this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            rankingAndChartInit(attStatisticQueryParam);
            initAttendance((Date) newValue, attStatisticQueryParam.getAttFileMap().keySet());
        }
    }

    private void periodDateChange(Object newValue) {
        // Checks the picked month as a whole range, from its first day to its last, before
        // anything changes.
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        if (newValue == null) {
            this.getModel().setValue("daydate", attStatisticQueryParam.getQueryStartDate());
            return;
        }
        Date changeyear = (Date) newValue;
        // 校验日期，
        Tuple<Date, Date> tupleDate = new Tuple<>(WTCDateUtils.getBeginDayOfMonth(changeyear), WTCDateUtils.getEndDayOfMonth(changeyear));
        boolean result = MobileHomePageBusiness.getInstance().checkDate(true, "2", this.getView(), attStatisticQueryParam, tupleDate);
        if (!result) {
            // 前端设置回默认值
            this.getModel().setValue("changeyear", attStatisticQueryParam.getQueryStartDate());
            return;
        }

        // The stored start and end come from AttStatisticQueryParam.thenTupleDate for the picked
        // date. The period entry ids are then recomputed for that range.
        Tuple<Date, Date> monthRange = AttStatisticQueryParam.thenTupleDate((Date) newValue);
        attStatisticQueryParam.setQueryStartDate(monthRange.getKey());
        attStatisticQueryParam.setQueryEndDate(monthRange.getValue());
        // 重新设置期间档案ID集合
        Set<Long> periodEntryIdSet = AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate(), attStatisticQueryParam.getAttFileMap().keySet());
        attStatisticQueryParam.setPeriodEntrySet(periodEntryIdSet);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
        // 规则有效时重新加载统计数据
        if (attStatisticQueryParam.getRuleId().longValue() != 0L) {
            // 设置统计类型为期间
            attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
            initDayOrPeriodStatistic(attStatisticQueryParam);
            this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            rankingAndChartInit(attStatisticQueryParam);
            initAttendance((Date) newValue, attStatisticQueryParam.getAttFileMap().keySet());
        }
    }

    /**
     * 切换行政组织后按当前统计类型重新加载统计数据
     *
     * @param attOrgId 行政组织ID
     * @return 日期校验是否通过
     */
    private boolean setTeamPageRef(long attOrgId) {
        // Stores the new org in the param and caches it before validating. A failed check
        // therefore leaves the new org in the cache, and propertyChanged then restores the old
        // one.
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        attStatisticQueryParam.setAffiliateAdminOrgId(attOrgId);
        if (StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum()) {
            //缓存修改过的数据
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
            // 校验日期
            Date dayDate = (Date) this.getModel().getValue("daydate");
            Tuple<Date, Date> tupleDate = new Tuple<>(dayDate, dayDate);
            if (LOG.isInfoEnabled()) {
                LOG.info("kd.wtc.wtss.formplugin.web.pc.TeamHomePCPlugin.setTeamPageRef DAILY key:{},value:{}", tupleDate.getKey(), tupleDate.getValue());
            }
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "1", this.getView(), attStatisticQueryParam, tupleDate)) {
                return false;
            }
            // 重新加载数据
            initDayOrPeriodStatistic(attStatisticQueryParam);
            initAttendance(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.thenAttFileSet());
            this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            rankingAndChartInit(attStatisticQueryParam);
        } else if (StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()) {
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
            // Period mode validates the cached month range. The changeyear value is only logged.
            Tuple<Date, Date> tupleDate = new Tuple<>(attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate());
            Object value = this.getModel().getValue("changeyear");
            if (LOG.isInfoEnabled()) {
                LOG.info("kd.wtc.wtss.formplugin.web.pc.TeamHomePCPlugin.setTeamPageRef PERIOD key:{},value:{},v:{}", tupleDate.getKey(), tupleDate.getValue(), value);
            }
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "2", this.getView(), attStatisticQueryParam, tupleDate)) {
                return false;
            }
            // 重新加载数据
            initDayOrPeriodStatistic(attStatisticQueryParam);
            this.getView().getPageCache().put("changeNumSelect", "changeNumSelect");
            rankingAndChartInit(attStatisticQueryParam);
        } else if (StaTypeEnum.QUOTA == attStatisticQueryParam.getStaTypeEnum()) {
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
            // Quota mode hands over to loadQuotaStatistics, and its result becomes the check
            // result. Any other type returns true without a reload.
            return this.loadQuotaStatistics(StaTypeEnum.QUOTA.getStaConfPro());
        }
        return true;
    }


    /**
     * 点击查看更多或单个柱体时，打开对应统计源的明细页面
     *
     * @param staTypeEnum 统计类型
     * @param type        1：点击展开更多进入列表；2：点击单个柱体进入对应的考勤数据
     * @param number      所点击柱体的序号
     */
    private void seeMoreRankChartInfo(StaTypeEnum staTypeEnum, String type, String number) {
        AttStatisticQueryParam attStatisticQueryParam;
        String attSourceName;
        if (StaTypeEnum.DAILY == staTypeEnum) {
            // clickRankingMore decides which source was clicked and sets the matching statistic
            // type and ranking or chart mode in the param that is returned.
            attStatisticQueryParam = clickRankingMore(staTypeEnum, type, number);
            DynamicObject dailyStaSource = TeamHomeServiceHelper.getInstance().getDynamicObjectByChickSourceId(attStatisticQueryParam);
            if (null == dailyStaSource) {
                // An unknown daily source opens nothing.
                return;
            }
            attSourceName = dailyStaSource.getString("name");
            String valMethod = dailyStaSource.getString("valtakmethod");
            // 取值方式为2时打开目标信息弹窗
            if ("2".equals(valMethod)) {
                FormShowParameter formShowParameter = TeamHomeServiceHelper.getInstance().getTargetInfoDiaLogParameter(attStatisticQueryParam,dailyStaSource);
                //前台显示
                this.getView().showForm(formShowParameter);
                return;
            }
        } else {
            attStatisticQueryParam = clickRankingMore(staTypeEnum, type, number);
            Long attSourceId = attStatisticQueryParam.getChickSourceId();
            // Period sources are read from the period source helper only to get the caption.
            DynamicObject perStaSource = RankingDataServiceHelper.PER_STA_SOURCE_SERVICE_HELPER.queryOne(attSourceId);
            attSourceName = perStaSource.getString("name");
        }
        // Opens the wtss_pcteamhomerank modal with the param serialized as homeDetailListModel,
        // captioned with the source name.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtss_pcteamhomerank");
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        showParameter.setCustomParam("homeDetailListModel", SerializationUtils.toJsonString(attStatisticQueryParam));
        showParameter.setCaption(attSourceName);
        this.getView().showForm(showParameter);
    }


    /**
     * 团队考勤页面日统计/期间统计 数据
     *
     * @param attStatisticQueryParam 考勤初始化参数
     */
    private void initDayOrPeriodStatistic(AttStatisticQueryParam attStatisticQueryParam) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("initDayOrPeriodStatistic attStatisticQueryParam = {}", SerializationUtils.toJsonString(attStatisticQueryParam));
        }
        // getDayOrPeriodStatisticData receives the param and the view, and statisticShowTop then
        // turns its result into cards.
        List<AttDataSourceModel> attStatisticsData = AttStatisticsFormService.getInstance().getDayOrPeriodStatisticData(attStatisticQueryParam, this.getView());
        if (LOG.isDebugEnabled()) {
            LOG.debug("initDayOrPeriodStatistic attStatisticsData = {}", attStatisticsData);
        }
        statisticShowTop(attStatisticsData);
    }

    /**
     * 统计排行榜和统计图表
     *
     * @param attStatisticQueryParam 考勤统计参数
     */
    private void rankingAndChartInit(AttStatisticQueryParam attStatisticQueryParam) {
        // The service is chosen by the param's statistic type. The same param is queried twice,
        // with the mode switched from ranking to chart, and it is left in chart mode afterwards.
        IAttStatisticsService attStatisticsService = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(attStatisticQueryParam.getStaTypeEnum());
        attStatisticQueryParam.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_RANKING);
        // 1、获取排行榜数据；
        List<AttDataSourceModel> attRankData = attStatisticsService.getAttRankOrChartData(attStatisticQueryParam);
        // The ranking and chart lists are cached under attDataSourceRanking and
        // attDataSourceChart. clickRankingMore and the numselect handler read them back by index,
        // so the cached order must match the rows and bars drawn.
        this.getView().getPageCache().put("attDataSourceRanking", SerializationUtils.toJsonString(attRankData));
        RankingDataServiceHelper.initRanking(attRankData, this.getModel(), this.getView());

        // 2、获取统计图表的数据
        attStatisticQueryParam.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_CHART);
        List<AttDataSourceModel> attChartData = attStatisticsService.getAttRankOrChartData(attStatisticQueryParam);
        this.getView().getPageCache().put("attDataSourceChart", SerializationUtils.toJsonString(attChartData));
        RankingDataServiceHelper.initChart(attChartData, this.getView());
    }

    /**
     * 统计数据顶上的数据展示
     *
     * @param showList 统计数据
     */
    private void statisticShowTop(List<AttDataSourceModel> showList) {
        if (!CollectionUtils.isEmpty(showList)) {
            // Existing cards are removed before one row per statistic is created, so row indexes
            // match list indexes.
            this.getModel().deleteEntryData("entryentity");
            // 创建指定数量的条目行
            this.getModel().batchCreateNewEntryRow("entryentity", showList.size());

            // 获取设置的内容 保存到model
            for (int index = 0; index < showList.size(); index++) {
                // 单位
                String unit = showList.get(index).getUnit();
                // 统计数据
                String attDataSourceValue = showList.get(index).getAttDataSourceValue();
                // 单位为百分比时去掉数值末尾的单位，显示时再补上%
                if (unit != null && attDataSourceValue != null) {
                    if (index == 0) {
                        LOG.info("setCardInfo.setCardInfo attDataSourceValue={},unit={}", attDataSourceValue, unit);
                    }
                    if ("%".equals(unit)) {
                        // Strips the unit's length from the end of the value. For example, "85.5"
                        // with unit "%" and value "85.5%" gives 5 - 1 = 4, so the value becomes
                        // "85.5". The "%" is added back below. The check only runs when the value
                        // is not empty and at least as long as the unit.
                        int length = attDataSourceValue.length() - unit.length();
                        if (attDataSourceValue.length() != 0 && attDataSourceValue.length() >= length && length >= 0) {
                            attDataSourceValue = attDataSourceValue.substring(0, length);
                        }
                    }
                }
                // 标题部分设置
                this.getModel().setValue("datasouname", showList.get(index).getAttDataSourceName(), index);
                // A unit other than "%" goes in parentheses in its own field, so "h" is shown as
                // "(h)" with the value beside it. For "%" the sign is appended to the value again
                // and the unit field is not set.
                if (!HRStringUtils.equalsIgnoreCase(unit, "%")) {
                    // 内容设置
                    unit = "(" + unit + ")";
                    this.getModel().setValue("unit", unit, index);
                    this.getModel().setValue("datasouvalue", attDataSourceValue, index);
                } else {
                    attDataSourceValue = attDataSourceValue + "%";
                    this.getModel().setValue("datasouvalue", attDataSourceValue, index);
                }
            }
            CardEntry cardEntry = this.getView().getControl("entryentity");
            // 隐藏最后一个卡片的分隔符
            cardEntry.setChildVisible(false, showList.size() - 1, new String[]{"cardentryflexpanelap14"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"entityflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"attdatanullflex"});
        } else {
            // 无统计数据时显示空数据区域
            this.getModel().deleteEntryData("entryentity");
            this.getView().setVisible(Boolean.TRUE, new String[]{"attdatanullflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"entityflex"});
        }
    }


    /**
     * 考勤排班
     */
    private void initAttendance(Date queryDate, Set<Long> attFileBoIdSet) {
        // 获取自定义控件
        CustomControl customcontrol = this.getView().getControl("gaugepercent");
        // 查询考勤数据
        AttendanceDataModel attendanceData = AttStatisticsFormService.getInstance().getAttendanceDataModel(queryDate, attFileBoIdSet);
        // 前后端传参
        Map<String, Object> data = new HashMap<>(16);
        data.put("event", "init");
        data.put("args", attendanceData);
        customcontrol.setData(data);
    }

    /**
     * 显示配置页面
     *
     * @param view           视图对象
     * @param closeCallBack  关闭回调
     * @param configType     参数传递 A：日统计，B：期间统计
     * @param applyLayout 1 团队考勤统计配置；2 团队考勤排行榜配置；3 团队考勤统计图表配置；
     */
    private void showConfigPage(IFormView view, CloseCallBack closeCallBack, String configType, String applyLayout) {
        // Opens the wtss_pcteamconfig modal for the current rule. The caption is the type prefix
        // followed by the layout text. For example, "A" with layout "2" gives "日统计-排行榜显示与排序". Any
        // layout other than "1" or "2" uses the chart caption and source "3".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtss_pcteamconfig");
        Map<String, Object> configParams = new HashMap<>(3);
        AttStatisticQueryParam attStatisticQueryParam = getAttStatisticQueryParam();
        configParams.put("ruleid", attStatisticQueryParam.getRuleId().toString());
        String pageTypeName;
        if ("A".equals(configType)) {
            pageTypeName = ResManager.loadKDString("日统计-", "TeamHomePCPlugin_3", "wtc-wtss-formplugin", new Object[0]);
        } else {
            pageTypeName = ResManager.loadKDString("期间统计-", "TeamHomePCPlugin_4", "wtc-wtss-formplugin", new Object[0]);
        }
        // 标题名称随配置类型变化：如日统计-考勤统计显示与排序
        if (applyLayout.equals("1")) {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("%s考勤统计显示与排序", "TeamHomePCPlugin_5", "wtc-wtss-formplugin", new Object[0]), pageTypeName));
            configParams.put("source", "1");
        } else if (applyLayout.equals("2")) {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("%s排行榜显示与排序", "TeamHomePCPlugin_6", "wtc-wtss-formplugin", new Object[0]), pageTypeName));
            configParams.put("source", "2");
        } else {
            showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("%s统计图表显示与排序", "TeamHomePCPlugin_7", "wtc-wtss-formplugin", new Object[0]), pageTypeName));
            configParams.put("source", "3");
        }
        configParams.put("configtype", configType);
        configParams.put("applyLayout", applyLayout);
        showParameter.setCustomParams(configParams);
        view.showForm(showParameter);
    }


    /**
     * 校验是否存在假勤自助方案，不存在时提示。
     *
     * @return true：不存在，false：存在
     */
    private boolean isRuleNull(StaTypeEnum staTypeEnum, Long ruleId) {
        // Returns true and shows a warning when the rule id is null or 0. The message says daily
        // config for DAILY and period config for every other type.
        if (ruleId == null || ruleId.longValue() == 0L) {
            if (StaTypeEnum.DAILY == staTypeEnum) {
                this.getView().showMessage(ResManager.loadKDString("未查到有效日统计配置。", "MobileTeamHomeFormPlugin_6", "wtc-wtss-formplugin", new Object[0]),
                        "kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
            } else {
                this.getView().showMessage(ResManager.loadKDString("未查到有效期间统计配置。", "MobileTeamHomeFormPlugin_7", "wtc-wtss-formplugin", new Object[0]),
                        "kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
            }
            return true;
        }
        return false;
    }

    /**
     * 添加点击事件时创建参数模型
     *
     * @param staTypeEnum 统计类型
     * @param type        1：排行榜；2：统计图表
     * @param number      柱体序号
     * @return 考勤统计参数
     */
    public AttStatisticQueryParam clickRankingMore(StaTypeEnum staTypeEnum, String type, String number) {
        // Finds the clicked data source. Type "1" uses the selected row of rankingentity as an
        // index into the cached ranking list. Any other type parses number as an index into the
        // cached chart list, so "2" selects the third bar's source. The index must exist in the
        // list. The param is returned without being cached.
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        // 进入列表
        int entryCurrentRowIndex = "1".equals(type) ? this.getModel().getEntryCurrentRowIndex("rankingentity") : Integer.parseInt(number);
        // 修改统计源
        String attDataSource = "1".equals(type) ? this.getView().getPageCache().get("attDataSourceRanking") : this.getView().getPageCache().get("attDataSourceChart");
        List<AttDataSourceModel> attDataSourceModels = SerializationUtils.fromJsonStringToList(attDataSource, AttDataSourceModel.class);
        attStatisticQueryParam.setChickSourceId(attDataSourceModels.get(entryCurrentRowIndex).getAttDataSourceId());
        // 还原统计类型
        attStatisticQueryParam.setStaTypeEnum(staTypeEnum);
        // 设置当前页面为排行榜或统计图表
        StaCombinationConfProEnum confProEnum = "1".equals(type) ? StaCombinationConfProEnum.ATT_RANKING : StaCombinationConfProEnum.ATT_CHART;
        attStatisticQueryParam.setStaCombinationConfProEnum(confProEnum);
        return attStatisticQueryParam;
    }


}
