/*
 * Drives a mobile team attendance statistics home page with daily, period and quota tabs, an
 * affiliated admin-org picker, summary tiles, rankings, bar charts, a clock-in gauge and a bottom
 * bar that switches between the statistics, apply and setting sections. The shared state is an
 * AttStatisticQueryParam kept serialized in the page cache. Handlers read it, change its dates,
 * org or statistic type, write it back with cacheAttStatisticQueryParam, and then redraw through
 * initDayStatistic and rankingAndChartInit. beforeBindData seeds the page from that cached param;
 * date or org changes and tab selection pass a checkDate call first, while the configuration
 * page's close callback redraws directly. Two page-cache flags stop the value resets that follow a
 * failed check from being checked and redrawn a second time.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtss.business.attstatistics.AttStatisticsFormService;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttStatisticsService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.MobileRankingDataServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.common.constants.MobileConfConstants;
import kd.wtc.wtss.common.constants.MobileHomeConstants;
import kd.wtc.wtss.common.constants.MobileTeamConstants;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.AttendanceDataModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * @description: 移动端团队统计主插件
 */
public class MobileTeamHomeFormPlugin extends AbstractMobFormPlugin implements TabSelectListener, BeforeF7SelectListener {
    /**
     * Handlers log the permitted admin orgs and the quota tab flow through this logger.
     */
    private static final Log LOG = LogFactory.getLog(MobileHomePageFormPlugin.class);
    /**
     * Business singletons fetched once per plugin instance; mobileTeamHomeBusiness supplies the
     * org name for the search box and mobileHomePageBusiness the show parameters for the home
     * page.
     */
    private final MobileTeamHomeBusiness mobileTeamHomeBusiness = MobileTeamHomeBusiness.getInstance();
    private final MobileHomePageBusiness mobileHomePageBusiness = MobileHomePageBusiness.getInstance();
    /**
     * Page-cache key set to "true" by refreshQuotaData when an org change fails the quota date
     * check. The org reset that follows raises another change, and this flag makes that pass skip
     * both the check and the embedded form before the flag is removed.
     */
    private static final String IS_NOT_FIRST3 = "isNotFirst3";
    /**
     * Page-cache key set to "true" while a tab selection resets the period month. propertyChanged
     * sees it and skips refreshPeriodDataByProperty for the changeyear change that the reset
     * causes; refreshPeriodDataByTabSelected removes it afterwards.
     */
    private static final String IS_NOT_FIRST4 = "isNotFirst4";
    /**
     * Maps each apply-entry control key to the entity id that its click opens through toApplyPage.
     * initBillControl also walks these keys to hide every entry before showing the ones the rule
     * allows. The static block fills it once with five entries.
     */
    final static Map<String, String> applyMap = Maps.newHashMapWithExpectedSize(16);

    static {
        applyMap.put("evectionflex", MobileConfConstants.BillTypes.H.getEntityId());
        applyMap.put("vacationflex",MobileConfConstants.BillTypes.F.getEntityId());
        applyMap.put("workovertimeflex",MobileConfConstants.BillTypes.G.getEntityId());
        applyMap.put("supflex",MobileConfConstants.BillTypes.I.getEntityId());
        applyMap.put("swshiftflex",MobileConfConstants.BillTypes.J.getEntityId());
    }

    /**
     * Wires every control this plugin reacts to. A control key that is not registered here never
     * reaches click, and without the tab and F7 listeners neither tabSelected nor beforeF7Select
     * would run.
     */
    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        addClickListeners(MobileTeamConstants.CLICK_ID);
        addClickListeners(MobileTeamConstants.CLICK_FLEXID);
        addClickListeners("filterpanel");
        addClickListeners("dailychartmoreflex", "periodchartmoreflex");
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        BasedataEdit adminOrgEdit = this.getControl("affiliateadminorg");
        adminOrgEdit.addBeforeF7SelectListener(this);
        addClickListeners(MobileTeamConstants.CLICK_BUTTON);
        addClickListeners(MobileTeamConstants.CLICK_APPLY);
        addClickListeners(MobileTeamConstants.CLICK_SETTING);
        addClickListeners("applyrecordflex");

    }

    /**
     * Rebuilds the org permissions each time the affiliated admin org picker opens. The permitted
     * org ids are collected fresh, stored into the cached query param, and applied as an "in"
     * filter so the list shows only those orgs.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        MobileListShowParameter formShowParameter =
                (MobileListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap = new HashMap<>(16);
        // collectAdminOrgIdByPersonIdPlusMap fills both of these containers as output arguments
        // rather than returning a value.
        List<Long> allAdminOrgIdList = new ArrayList<>(1);
        AttStatisticsFormService.getInstance().collectAdminOrgIdByPersonIdPlusMap(this.getView(),
                allAdminOrgIdList, adminOrgIdByPersonIdPlusMap);
        AttStatisticQueryParam cacheAttStatisticQueryParam =
                AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(this.getView(), StaCombinationTerminal.MOBILE);
        cacheAttStatisticQueryParam.setAdminOrgIdByPersonIdPlusMap(adminOrgIdByPersonIdPlusMap);
        cacheAttStatisticQueryParam.setAllAdminOrgIdList(allAdminOrgIdList);
        // Written back so that later handlers, which read the param from the page cache, see the
        // new org lists.
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), cacheAttStatisticQueryParam);
        List<Long> allPermAdminOrg = cacheAttStatisticQueryParam.getAllAdminOrgIdList();
        // Logs 0 instead of the list when no org is permitted.
        LOG.info("MobileTeamHomeFormPlugin.beforeF7Select  allPermAdminOrg = {}", CollectionUtils.isEmpty(allPermAdminOrg) ? 0 : allPermAdminOrg);
        QFilter qFilter = new QFilter("id", "in", allPermAdminOrg);
        formShowParameter.getListFilterParameter().setFilter(qFilter);
        beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("挂靠行政组织", "TeamHomePCPlugin_8", "wtc-wtss-formplugin"));
    }

    /**
     * Builds the first screen. initControlState runs first, so every summary tile, bill container
     * and secondary section starts hidden and the later steps only reveal what the cached param
     * supports.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        initControlState();
        AttStatisticQueryParam cacheAttStatisticQueryParam = AttStatisticsFormService.getInstance()
                .getCacheAttStatisticQueryParam(this.getView(), StaCombinationTerminal.MOBILE);
        // With no cached param the daily controls are hidden and the org picker is disabled. The
        // initialized marker is still set, so the "donothing" operation can still leave the page.
        if (cacheAttStatisticQueryParam == null) {
            initFail(0L, "1");
            this.getView().setEnable(Boolean.FALSE, "affiliateadminorg");
            this.getPageCache().put("cacheidControlInitialled", "cacheidControlInitialled");
            return;
        }
        Long ruleId = cacheAttStatisticQueryParam.getRuleId();
        // initFail only hides controls when the rule id is 0, so a real rule leaves the day
        // controls visible.
        initFail(cacheAttStatisticQueryParam.getRuleId(), "1");
        initQTTabShowState(ruleId);
        Date chooseDate = cacheAttStatisticQueryParam.getQueryDate();
        this.getModel().setValue("daydate", chooseDate);
        long affiliateAdminOrgId = cacheAttStatisticQueryParam.getAffiliateAdminOrgId();
        initSearchBoxContent(affiliateAdminOrgId);
        this.getModel().setValue("affiliateadminorg", affiliateAdminOrgId);
        // The gauge is fed the query date and the attendance file set taken from the param.
        initAttendance(chooseDate, cacheAttStatisticQueryParam.thenAttFileSet());
        // initDayStatistic picks daily or period tiles from the statistic type already stored in
        // the cached param.
        initDayStatistic(cacheAttStatisticQueryParam);
        initBillControl(ruleId, "daybillquickentry");
        //初始化排行榜和图表
        rankingAndChartInit(cacheAttStatisticQueryParam);
        // Marker read by afterDoOperation; it is set only after all of the initialization above
        // has run.
        this.getPageCache().put("cacheidControlInitialled", "cacheidControlInitialled");
        // An empty key falls to the default case of setBottomIcon, so the page opens on the
        // statistics section.
        setBottomIcon("");
    }

    /**
     * Shows the apply entries that the rule configures. A 0 rule id hides both bill containers and
     * stops. Otherwise all five entries are hidden and each configured bill type turns its own
     * entry back on, so a rule listing two matching types ends with exactly two entries visible.
     * Types not matched by any branch show nothing.
     */
    private void initBillControl(long ruleId, String targetKey) {
        if (ruleId == 0L) {
            this.getView().setVisible(Boolean.FALSE, "billperiod","billday");
            return;
        }
        for (String key : applyMap.keySet()) {
            this.getView().setVisible(false,key);
        }
        // Fetches the rule's team bill configuration; the loop below walks its bill type list.
        MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().queryTeamRuleBills(ruleId);
        List<MobileHomeConf.BillType> billTypes = mobileHomeConf.getBillTypes();
        for (MobileHomeConf.BillType billType : billTypes) {
            if (MobileConfConstants.BillTypes.F.getType().equals(billType.getBillType())) {
                this.getView().setVisible(true,"vacationflex");
            } else if (MobileConfConstants.BillTypes.G.getType().equals(billType.getBillType())) {
                this.getView().setVisible(true,"workovertimeflex");
            } else if (MobileConfConstants.BillTypes.H.getType().equals(billType.getBillType())) {
                this.getView().setVisible(true,"evectionflex");
            } else if (MobileConfConstants.BillTypes.I.getType().equals(billType.getBillType())) {
                this.getView().setVisible(true,"supflex");
            } else if (MobileConfConstants.BillTypes.J.getType().equals(billType.getBillType())) {
                this.getView().setVisible(true,"swshiftflex");
            }
        }
    }
    /**
     * 配额tab页签显示
     * @param ruleId 假勤自助规则id
     */
    private void initQTTabShowState(long ruleId) {
        if (ruleId == 0L) {
            return;
        }
        DynamicObject ruleDy = SchemaServiceHelper.getInstance().queryRuleData(ruleId);
        if (ruleDy == null) {
            return;
        }
        long quotaConfigId = WTCDynamicObjectUtils.getBaseDataId(ruleDy, "quotaconfig");
        if (quotaConfigId != 0L) {
            getView().setVisible(Boolean.TRUE, "tabpagequota");
        }
    }

    /**
     * Routes field changes: a new daily date redraws the day tab, a new period month redraws the
     * period tab, and a new affiliated org redraws whichever tab is current.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        // Only the first change-set entry is read; an empty change set gives null for both values.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).get().getNewValue() : null;
        Object oldValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).get().getOldValue() : null;
        String propName = propertyChangedArgs.getProperty().getName();
        // A cleared org is put back to its old value so the picker never stays empty; a null on
        // any other field is simply ignored.
        if (newValue == null) {
            if ("affiliateadminorg".equals(propName)) {
                this.getView().getModel().setValue("affiliateadminorg", oldValue);
            }
            return;
        }
        if (StringUtils.equals(propName, "daydate")) {
            this.refreshDailyDataByProperty((Date) newValue);
        } else if (HRStringUtils.equals("changeyear", propName)) {
            // The flag is set while refreshPeriodDataByTabSelected resets changeyear itself, so
            // that reset is not checked and redrawn a second time.
            if ("true".equals(this.getView().getPageCache().get(IS_NOT_FIRST4))) {
                return;
            }
            this.refreshPeriodDataByProperty();
        } else if (HRStringUtils.equals("affiliateadminorg", propName)) {
            // Passes on the id of the selected org record.
            refreshDataByAffiliateAdminOrgChange(WTCDynamicObjectUtils.getBaseDataId((DynamicObject) newValue, "id"));
        }
    }

    /**
     * Stores the new org in the param, then refreshes whichever tab is current with source false.
     * The old org is handed along so that a failing date check can put the picker back. Tabs other
     * than the three listed are left alone.
     */
    public void refreshDataByAffiliateAdminOrgChange(Long newAffiliateAdminOrgId) {
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        long oldAffiliateAdminOrgId = attStatisticQueryParam.getAffiliateAdminOrgId();
        attStatisticQueryParam.setAffiliateAdminOrgId(newAffiliateAdminOrgId);
        String currentTab = ((Tab) this.getControl("tabap")).getCurrentTab();
        switch (currentTab) {
            case "tabpageday":
                this.refreshDailyDataByTabSelected(false, oldAffiliateAdminOrgId, attStatisticQueryParam);
                break;
            case "tabpageperiod":
                this.refreshPeriodDataByTabSelected(false, oldAffiliateAdminOrgId, attStatisticQueryParam);
                break;
            case "tabpagequota":
                // Dropping the cached embedded page id makes refreshQuotaData treat the quota form
                // as not shown yet, so it opens again for the new org.
                this.getPageCache().remove("tabpagequota");
                this.refreshQuotaData("tabpagequota", false, oldAffiliateAdminOrgId, attStatisticQueryParam);
                break;
            default:
                break;

        }
    }

    /**
     * Opens the embedded quota form only when no page id is cached under tabKey, so selecting the
     * tab again after it has been shown does nothing. source true means a tab selection and false
     * an org change; on the tab path the old org is always null. The query range is the whole year
     * of the quota date, which is the date cached under "qtdate", or midnight of
     * WTSSDateUtils.getLastDate() when that entry is missing or does not parse as yyyy-MM-dd.
     */
    private void refreshQuotaData(String tabKey, boolean source, Long oldAffiliateAdminOrgId, AttStatisticQueryParam attStatisticQueryParam) {
        long org = 0L;
        String pageId = this.getPageCache().get(tabKey);
        if (StringUtils.isBlank(pageId)) {
            Long affiliateAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "affiliateadminorg");
            // With no org in the picker the quota tab is hidden instead of opening a form with org
            // 0.
            if (affiliateAdminOrgId == 0L) {
                initFail(0L, "3");
                return;
            }
            // Hides the quota tab when the param has no rule; otherwise nothing changes.
            initFail(attStatisticQueryParam.getRuleId(), "3");
            String dateStr = this.getView().getPageCache().get("qtdate");
            Date date = null;
            if (WTCStringUtils.isNotEmpty(dateStr)) {
                try {
                    date = WTCDateUtils.parseDate(dateStr, "yyyy-MM-dd");
                } catch (ParseException ex) {
                    LOG.warn("kd.wtc.wtss.formplugin.web.mobile.MobileTeamHomeFormPlugin.refreshQuotaData error ", ex);
                }
            }
            if (null == date) {
                date = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
            }
            // getBeginDayOfYear and getEndDayOfYear turn any day into the first and last day of
            // its year, which is the span checkDate validates.
            Tuple<Date, Date> dateTuple = new Tuple(WTCDateUtils.getBeginDayOfYear(date), WTCDateUtils.getEndDayOfYear(date));
            if (!source) {
                // On the org-change path, a failed check sets the flag and reverts the picker. The
                // revert re-enters here with the flag set, skips both the check and the form, and
                // the flag is cleared just below.
                if (!"true".equals(this.getView().getPageCache().get(IS_NOT_FIRST3))) {
                    if (!MobileHomePageBusiness.getInstance().checkDate(true, "3", this.getView(), attStatisticQueryParam, dateTuple)) {
                        this.getView().getPageCache().put(IS_NOT_FIRST3, "true");
                        this.getModel().setValue("affiliateadminorg", oldAffiliateAdminOrgId);
                        return;
                    }
                    show(tabKey, attStatisticQueryParam, org, date);
                }
                this.getView().getPageCache().remove(IS_NOT_FIRST3);

            } else {
                // On the tab path, a failed check falls back to the last date and to the org
                // currently in the picker, since tabSelected passes a null old org. The param is
                // re-cached before the form opens.
                if (!"true".equals(this.getView().getPageCache().get(IS_NOT_FIRST3)) && !MobileHomePageBusiness.getInstance().checkDate(false, "3", this.getView(), attStatisticQueryParam, dateTuple)) {
                    date = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
                    if (null != oldAffiliateAdminOrgId) {
                        org = oldAffiliateAdminOrgId;
                        attStatisticQueryParam.setAffiliateAdminOrgId(oldAffiliateAdminOrgId);
                    } else {
                        attStatisticQueryParam.setAffiliateAdminOrgId(affiliateAdminOrgId);
                    }
                    AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
                    this.getView().getPageCache().remove(IS_NOT_FIRST3);
                    show(tabKey, attStatisticQueryParam, org, date);
                }
                if (LOG.isInfoEnabled()) {
                    LOG.info("MobileTeamHomeFormPlugin#refreshQuotaData start");
                }
                // Clears the flag and opens the form with the current param, org and date, whether
                // or not the check above passed.
                this.getView().getPageCache().remove(IS_NOT_FIRST3);
                show(tabKey, attStatisticQueryParam, org, date);
            }
        }
    }

    /**
     * Embeds wtss_teamquotahomemob inside the tabpagequota container and passes org, rule id and
     * date as custom params. Storing the new page id under tabKey is what makes refreshQuotaData
     * skip later calls until that entry is removed.
     */
    private void show(String tabKey, AttStatisticQueryParam attStatisticQueryParam, long org, Date date) {
        if (LOG.isInfoEnabled()) {
            LOG.info("MobileTeamHomeFormPlugin#refreshQuotaData show start");
        }
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId("wtss_teamquotahomemob");
        parameter.getOpenStyle().setTargetKey("tabpagequota");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);

        // An org of 0 means the caller chose none, so the org in the picker is used.
        if (0L == org) {
            org = WTCDynamicObjectUtils.getBaseDataId(this.getModel().getDataEntity(), "affiliateadminorg");
        }
        parameter.setCustomParam("cache_admin_org", String.valueOf(org));
        parameter.setCustomParam("cache_rule_id", String.valueOf(attStatisticQueryParam.getRuleId()));
        parameter.setCustomParam("qtdate", date);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
        this.getView().showForm(parameter);
        this.getView().setVisible(Boolean.FALSE, "flexnodata");
        this.getPageCache().put(tabKey, parameter.getPageId());
    }

    /**
     * Handles a change of the period month. The picked date is widened to a month range; for
     * example, any day of a month gives that month's first and last day. checkDate with type "2"
     * validates the range. On failure the field is set back to the previous start date. On success
     * the range, the PERIOD type and the cache are updated, and the period tiles, ranking and
     * chart are redrawn.
     */
    private void refreshPeriodDataByProperty() {
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        Date periodDate = this.getModel().getDataEntity().getDate("changeyear");
        Tuple<Date, Date> tupleDate = new Tuple(WTCDateUtils.getBeginDayOfMonth(periodDate),
                WTCDateUtils.getEndDayOfMonth(periodDate));
        if (!MobileHomePageBusiness.getInstance().checkDate(true, "2", this.getView(), attStatisticQueryParam, tupleDate)) {
            this.getModel().setValue("changeyear", attStatisticQueryParam.getQueryStartDate());
            return;
        }
        attStatisticQueryParam.setQueryStartDate(WTCDateUtils.getBeginDayOfMonth(periodDate));
        attStatisticQueryParam.setQueryEndDate(WTCDateUtils.getEndDayOfMonth(periodDate));
        attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
        // Cached before the redraw so that later detail and configuration clicks read the new
        // range.
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
        initDayStatistic(attStatisticQueryParam);
        //初始化排行榜和图表
        rankingAndChartInit(attStatisticQueryParam);

    }

    /**
     * Handles a change of the daily date. The single day is checked as a one-day range, and on
     * failure the field goes back to the cached date. With a rule, the tiles, ranking, chart and
     * gauge are redrawn. Without one, the new date is still cached but only a warning toast is
     * shown.
     */
    private void refreshDailyDataByProperty(Date newValue) {
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        if (!MobileHomePageBusiness.getInstance().checkDate(true, "1", this.getView(),
                attStatisticQueryParam, new Tuple(newValue, newValue))) {
            this.getModel().setValue("daydate", attStatisticQueryParam.getQueryDate());
            return;
        }
        attStatisticQueryParam.setQueryDate(newValue);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
        if (attStatisticQueryParam.getRuleId() != 0L) {
            initDayStatistic(attStatisticQueryParam);
            //初始化排行榜和图表
            rankingAndChartInit(attStatisticQueryParam);
            initAttendance(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.thenAttFileSet());
        } else {
            this.getView().showMessage(ResManager.loadKDString("假勤自助规则数据不存在或者已经被删除，请重新选择。", "MobileTeamHomeFormPlugin_8", "wtc-wtss-formplugin"),
                    "kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
        }

    }

    /**
     * Reads the query param from the view's page cache through the Ex variant. Handlers that
     * change it write it back with cacheAttStatisticQueryParam so that later events see the
     * change.
     */
    private AttStatisticQueryParam getAttStatisticQueryParam() {
        IPageCache pageCache = this.getView().getPageCache();
        return AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParamEx(pageCache);
    }

    /**
     * Dispatches clicks. flextostaffpage returns before any work, dayflexN and perflexN keys go to
     * clickConfigFlex, and every other key is matched exactly in the switch; unknown keys fall
     * through and do nothing.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("flextostaffpage".equals(key)) {
            return;
        }
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        Long ruleId = attStatisticQueryParam.getRuleId();
        // Assumes every clicked key has at least seven characters, because substring throws on a
        // shorter one. The prefix is used only by clickConfigFlex.
        String keyPrefix = key.substring(0, 7);
        if (clickConfigFlex(key, attStatisticQueryParam, keyPrefix)) {
            return;
        }
        switch (key) {
            case "flexdropdown":
                // Expands the daily tiles to the full list.
                dayStaOpen();
                break;
            case "flexpollup":
                // Collapses back to three tiles by re-rendering from the cached daily list; an
                // empty cache leaves the tiles as they are.
                String confStrUp = this.getView().getPageCache().get("cache_id_daystatistic");
                if (!StringUtils.isEmpty(confStrUp)) {
                    List<AttDataSourceModel> attDataDayUpModel = SerializationUtils.fromJsonStringToList(confStrUp, AttDataSourceModel.class);
                    statisticDayShowTop(attDataDayUpModel);
                }
                break;
            case "flexperdropdown":
                perStaOpen();
                break;
            case "flexperpollup":
                String confPerStrUp = this.getView().getPageCache().get("cache_id_perstatistic");
                if (!StringUtils.isEmpty(confPerStrUp)) {
                    List<AttDataSourceModel> attDataPerUpModel = SerializationUtils.fromJsonStringToList(confPerStrUp, AttDataSourceModel.class);
                    statisticPerShowTop(attDataPerUpModel);
                }
                break;
            case "rankingmoreflex":
                // The "more" links open the detail page with source id 0. The plain key is the
                // daily ranking and the key ending in 1 is the period ranking, matching the suffix
                // used by rankingAndChartInit.
                AttStatisticQueryParam attStatisticQueryParamRanking = this.genAttStatisticQueryParam(StaTypeEnum.DAILY, 0L, StaCombinationConfProEnum.ATT_RANKING);
                this.showHomeDetailPage(attStatisticQueryParamRanking);
                break;
            case "rankingmoreflex1":
                AttStatisticQueryParam attStatisticQueryParamRanking1 = this.genAttStatisticQueryParam(StaTypeEnum.PERIOD, 0L, StaCombinationConfProEnum.ATT_RANKING);
                this.showHomeDetailPage(attStatisticQueryParamRanking1);
                break;
            case "dailychartmoreflex":
                //点击日统计图表加载详情
                AttStatisticQueryParam dailyChartParam = this.genAttStatisticQueryParam(StaTypeEnum.DAILY, 0L, StaCombinationConfProEnum.ATT_CHART);
                this.showHomeDetailPage(dailyChartParam);
                break;
            case "periodchartmoreflex":
                //点击期间统计图表加载详情
                AttStatisticQueryParam periodChartParam = this.genAttStatisticQueryParam(StaTypeEnum.PERIOD, 0L, StaCombinationConfProEnum.ATT_CHART);
                this.showHomeDetailPage(periodChartParam);
                break;
            case "countbutton":
            case "applybutton":
            case "settingbutton":
                // Only swaps the visible bottom section and icons; no data is reloaded.
                this.setBottomIcon(key);
                break;
            case "applyrecordflex":
                //我的其他申请
                MobileFormShowParameter showParameterBill = MobileHomePageBusiness.getInstance().getShowParameter("wtss_mobileotherbill", ShowType.Floating);
                this.getView().showForm(showParameterBill);
                break;
            case "evectionflex":
            case "vacationflex":
            case "workovertimeflex":
            case "supflex":
            case "swshiftflex":
                // Opens the apply form for the entity id mapped to the clicked entry, passing the
                // rule id along.
                MobileTeamHomeBusiness.getInstance().toApplyPage(applyMap.get(key), this.getView(), ruleId);
                break;
            case "daycountflex":
            case "dayrankflex":
            case "daychartflex":
                // Configuration needs a rule; without one a warning toast is shown. Otherwise the
                // daily config page opens with type "A" and the clicked key as its tab, and its
                // close action id tells closedCallBack to redraw the daily data.
                if (ruleId == null || ruleId == 0L) {
                    this.getView().showMessage(ResManager.loadKDString("未查到有效日统计配置。", "MobileTeamHomeFormPlugin_6", "wtc-wtss-formplugin"),
                            "kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
                } else {
                    CloseCallBack closeCallBack = new CloseCallBack(this, "close_wtss_mobileconfig");
                    this.showConfigPage(this.getView(), closeCallBack, "A", key);
                }
                break;
            case "periodcountflex":
            case "periodrankflex":
            case "periodchartflex":
                if (ruleId == null || ruleId == 0L) {
                    this.getView().showMessage(ResManager.loadKDString("未查到有效期间统计配置。", "MobileTeamHomeFormPlugin_7", "wtc-wtss-formplugin"),
                            "kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
                } else {
                    // Same as the daily branch, but with type "B" and a close action that
                    // closedCallBack maps to the period statistics.
                    CloseCallBack closePerCallBack = new CloseCallBack(this, "close_wtss_mobileperconfig");
                    this.showConfigPage(this.getView(), closePerCallBack, "B", key);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 底部图标
     *
     * @param clickKey 事件key
     */
    private void setBottomIcon(String clickKey) {
        // Hides every control listed in VECTORLIST, then shows one section with its selected icon
        // and the other two icons in their unselected state. Any key other than applybutton or
        // settingbutton selects the statistics section, including the empty key used at bind time.
        this.getView().setVisible(false,MobileTeamConstants.VECTORLIST);
        switch (clickKey) {
            case "applybutton":
                this.getView().setVisible(true, "applyflex", "flex_total_notselected", "flex_apply_selected", "flex_setting_notselected");
                break;

            case "settingbutton":
                this.getView().setVisible(true, "settingflex", "flex_total_notselected", "flex_apply_notselected", "flex_setting_selected");
                break;

            case "countbutton":
            default:
                this.getView().setVisible(true, "countflex", "flex_total_selected", "flex_apply_notselected", "flex_setting_notselected");
                break;
        }
    }

    /**
     * On the "donothing" operation, once the page has been initialized, opens the mobile home page
     * as a floating form and closes this view. The marker is removed first, so a second
     * "donothing" before re-initialization does nothing; without the marker the operation is
     * ignored.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        if (StringUtils.equals("donothing", operateKey)) {
            String controlIntialled = this.getPageCache().get("cacheidControlInitialled");
            if (StringUtils.isEmpty(controlIntialled)) {
                return;
            }
            this.getPageCache().remove("cacheidControlInitialled");
            MobileFormShowParameter showParameterHome = mobileHomePageBusiness.getShowParameter("wtss_mobilehomepage", ShowType.Floating);
            this.getView().showForm(showParameterHome);
            this.getView().close();
        }

    }

    /**
     * 组装成AttStatisticQueryParam
     *
     * @param staTypeEnum     统计类型（日、期间）
     * @param chickSourceId   点击的数据来源id
     * @param confProEnum     统计属性（考勤统计、排行榜、图表）
     * @return AttStatisticQueryParam
     */
    private AttStatisticQueryParam genAttStatisticQueryParam(StaTypeEnum staTypeEnum, Long chickSourceId,
                                                             StaCombinationConfProEnum confProEnum) {
        // Reads the cached param and sets the type, clicked source and combination on it. These
        // changes are not written back to the page cache; they reach the detail form only through
        // showHomeDetailPage's JSON custom param.
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        attStatisticQueryParam.setStaTypeEnum(staTypeEnum);
        attStatisticQueryParam.setChickSourceId(chickSourceId);
        attStatisticQueryParam.setStaCombinationConfProEnum(confProEnum);
        return attStatisticQueryParam;
    }

    /**
     * Refreshes the selected tab with source true and no old org. When the raw
     * "cache_sta_query_param" entry is empty, tabSelectInitFail hides the controls instead and
     * nothing is loaded.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        if (this.tabSelectInitFail(tabKey)) {
            return;
        }

        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        if (StringUtils.equals(tabKey, "tabpageday")) {
            this.refreshDailyDataByTabSelected(true, null, attStatisticQueryParam);
        } else if ("tabpageperiod".equals(tabKey)) {
            this.refreshPeriodDataByTabSelected(true, null, attStatisticQueryParam);
        } else if ("tabpagequota".equals(tabKey)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("MobileTeamHomeFormPlugin#tabSelected tabKey:{},attStatisticQueryParam:{}", tabKey, SerializationUtils.toJsonString(attStatisticQueryParam));
            }
            refreshQuotaData(tabKey, true, null, attStatisticQueryParam);
        }
    }

    /**
     * source false means the org was changed on this tab: a failed check against the cached period
     * range puts the old org back and stops without redrawing. source true means the tab was
     * selected: unless the flag is already set, a failed check moves the range to the month of the
     * last date. It then recomputes the period entry set for that range and the attendance file
     * keys, caches the param, and sets changeyear under the flag.
     */
    private void refreshPeriodDataByTabSelected(boolean source, Long oldAffiliateAdminOrgId,
                                                AttStatisticQueryParam attStatisticQueryParam) {
        Tuple<Date, Date> tupleDate = new Tuple(attStatisticQueryParam.getQueryStartDate(),
                attStatisticQueryParam.getQueryEndDate());
        if (!source) {
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "2", this.getView(),
                    attStatisticQueryParam, tupleDate)) {
                this.getModel().setValue("affiliateadminorg", oldAffiliateAdminOrgId);
                return;
            }
        } else {
            if (!"true".equals(this.getView().getPageCache().get(IS_NOT_FIRST4))
                    && !MobileHomePageBusiness.getInstance().checkDate(false, "2", this.getView(),
                    attStatisticQueryParam, tupleDate)) {
                Date date = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
                attStatisticQueryParam.setQueryStartDate(WTCDateUtils.getBeginDayOfMonth(date));
                attStatisticQueryParam.setQueryEndDate(WTCDateUtils.getEndDayOfMonth(date));
                if (null != oldAffiliateAdminOrgId) {
                    attStatisticQueryParam.setAffiliateAdminOrgId(oldAffiliateAdminOrgId);
                }
                Set<Long> periodEntryIdSet = AttStatisticsServiceHelper.getInstance()
                        .getPeriodEntryIdSet(attStatisticQueryParam.getQueryStartDate(),
                                attStatisticQueryParam.getQueryEndDate(), attStatisticQueryParam.getAttFileMap().keySet());
                attStatisticQueryParam.setPeriodEntrySet(periodEntryIdSet);
                AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(),
                        attStatisticQueryParam);
                // Must be set before the setValue below, so that the changeyear change it raises
                // is ignored by propertyChanged.
                this.getView().getPageCache().put(IS_NOT_FIRST4, "true");
                this.getModel().setValue("changeyear", WTCDateUtils.getBeginDayOfMonth(date));
            }
        }
        // Cleared here so that a later manual change of changeyear is handled normally.
        if (null != this.getView().getPageCache().get(IS_NOT_FIRST4)) {
            this.getView().getPageCache().remove(IS_NOT_FIRST4);
        }
        this.refreshPeriodDataByTabSelected(attStatisticQueryParam);
    }

    /**
     * Redraws the period tab. Period controls are hidden first when the rule id is 0. The type is
     * set to PERIOD and cached before initDayStatistic, which chooses the tiles by that type. The
     * search box then shows the org name, and the bill entries follow the rule.
     */
    public void refreshPeriodDataByTabSelected(AttStatisticQueryParam attStatisticQueryParam) {
        initFail(attStatisticQueryParam.getRuleId(), "2");
        attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(), attStatisticQueryParam);
        //切换到期间统计
        this.initDayStatistic(attStatisticQueryParam);
        // 初始化排行榜和图表
        this.rankingAndChartInit(attStatisticQueryParam);
        this.initSearchBoxContent(attStatisticQueryParam.getAffiliateAdminOrgId());
        //初始化单据控件
        this.initBillControl(attStatisticQueryParam.getRuleId(), "periodbillquickentry");

    }

    /**
     * Daily counterpart of the period method. An org change with a failing check reverts the
     * picker and stops. A tab selection with a failing check moves the query date to midnight of
     * the last date, keeps the old org if one was given, and caches before setting daydate. No
     * flag is set here, so any change event raised by setting daydate goes through
     * refreshDailyDataByProperty.
     */
    private void refreshDailyDataByTabSelected(boolean source, Long oldAffiliateAdminOrgId,
                                               AttStatisticQueryParam attStatisticQueryParam) {
        if (!source) {
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "1", this.getView(),
                    attStatisticQueryParam, new Tuple(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.getQueryDate()))) {
                this.getModel().setValue("affiliateadminorg", oldAffiliateAdminOrgId);
                return;
            }
        } else {
            if (!MobileHomePageBusiness.getInstance().checkDate(false, "1", this.getView(),
                    attStatisticQueryParam, new Tuple(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.getQueryDate()))) {
                Date queryDate = WTCDateUtils.getZeroDate(WTSSDateUtils.getLastDate());
                attStatisticQueryParam.setQueryDate(queryDate);
                if (null != oldAffiliateAdminOrgId) {
                    attStatisticQueryParam.setAffiliateAdminOrgId(oldAffiliateAdminOrgId);
                }
                AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(),
                        attStatisticQueryParam);
                this.getModel().setValue("daydate", queryDate);
            }
        }
        this.refreshDailyDataByTabSelected(attStatisticQueryParam);
    }

    /**
     * Redraws the day tab in this order: type DAILY and caching first, day controls hidden when
     * there is no rule, then tiles, ranking and chart, the clock-in gauge, the org name and
     * finally the bill entries.
     */
    public void refreshDailyDataByTabSelected(AttStatisticQueryParam attStatisticQueryParam) {
        attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(this.getPageCache(),
                attStatisticQueryParam);
        if (0L == attStatisticQueryParam.getRuleId()) {
            initFail(0L, "1");
        }
        //切换到日统计
        this.initDayStatistic(attStatisticQueryParam);
        //初始化排行榜和图表
        rankingAndChartInit(attStatisticQueryParam);
        //初始化打卡图表
        this.initAttendance(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.thenAttFileSet());
        this.initSearchBoxContent(attStatisticQueryParam.getAffiliateAdminOrgId());
        //初始化单据控件
        this.initBillControl(attStatisticQueryParam.getRuleId(), "daybillquickentry");

    }

    /**
     * Runs after a configuration page closes. The action id picks the daily or period type, and
     * any other callback is ignored. The param is re-read so the tiles, ranking and chart reflect
     * the saved configuration; the chosen type is not cached back.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        StaTypeEnum staTypeEnum = null;
        if ("close_wtss_mobileconfig".equals(closedCallBackEvent.getActionId())) {
            staTypeEnum = StaTypeEnum.DAILY;
        } else if ("close_wtss_mobileperconfig".equals(closedCallBackEvent.getActionId())) {
            staTypeEnum = StaTypeEnum.PERIOD;
        }
        if (staTypeEnum == null) {
            return;
        }
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        attStatisticQueryParam.setStaTypeEnum(staTypeEnum);
        this.initDayStatistic(attStatisticQueryParam);
        this.rankingAndChartInit(attStatisticQueryParam);
    }

    /**
     * Sends the gauge control an "init" event whose args are the attendance data model built for
     * the date and the attendance file ids.
     */
    private void initAttendance(Date queryDate, Set<Long> attFileBoIdSet) {
        CustomControl customcontrol = this.getView().getControl("gaugepercent");
        AttendanceDataModel attendanceData = AttStatisticsFormService.getInstance()
                .getAttendanceDataModel(queryDate, attFileBoIdSet);
        Map<String, Object> data = new HashMap<>(16);
        data.put("event", "init");
        data.put("args", attendanceData);
        customcontrol.setData(data);
    }

    /**
     * 初始化日统计和期间统计数据
     *
     * @param attStatisticQueryParam 查询对象
     */
    private void initDayStatistic(AttStatisticQueryParam attStatisticQueryParam) {
        // Loads the statistic tiles for the param and renders them as daily or period tiles
        // according to its type; any other type loads the data but draws nothing.
        List<AttDataSourceModel> attStatisticsData = AttStatisticsFormService.getInstance()
                .getDayOrPeriodStatisticData(attStatisticQueryParam, this.getView());
        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();
        if (StaTypeEnum.DAILY == staTypeEnum) {
            statisticDayShowTop(attStatisticsData);
        } else if (StaTypeEnum.PERIOD == staTypeEnum) {
            statisticPerShowTop(attStatisticsData);
        }
    }

    /**
     * 统计属性显示3个 以上
     */
    private void statisticDayShowTop(List<AttDataSourceModel> showList) {
        // Collapsed view for the daily tiles. With more than three items, for example five, slots
        // 0 to 2 get a label with unit and a value, every later slot is hidden, and the expand
        // button shows. With three or fewer, neither button shows, each item fills its slot, and
        // slots from the list size onward are hidden, so an empty list hides them all.
        if (showList.size() > 3) {
            this.getView().setVisible(Boolean.TRUE, "flexdropdown");
            this.getView().setVisible(Boolean.FALSE, "flexpollup");
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMDAYSTA_ID[0]);
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYLABEL_ID[0])).setText(showList.get(0).getAttDataSourceName()
                    + fillUnit(showList.get(0)));
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYVALUE_ID[0])).setText(showList.get(0).getAttDataSourceValue());
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMDAYSTA_ID[1]);
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYLABEL_ID[1])).setText(showList.get(1).getAttDataSourceName()
                    + fillUnit(showList.get(1)));
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYVALUE_ID[1])).setText(showList.get(1).getAttDataSourceValue());
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMDAYSTA_ID[2]);
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYLABEL_ID[2])).setText(showList.get(2).getAttDataSourceName()
                    + fillUnit(showList.get(2)));
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYVALUE_ID[2])).setText(showList.get(2).getAttDataSourceValue());
            for (int index = 3; index < MobileHomeConstants.TEAMDAYSTA_ID.length; index++) {
                this.getView().setVisible(Boolean.FALSE, MobileHomeConstants.TEAMDAYSTA_ID[index]);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexdropdown");
            this.getView().setVisible(Boolean.FALSE, "flexpollup");
            this.setShowDaySummary(showList);
            for (int index = showList.size(); index < MobileHomeConstants.TEAMDAYSTA_ID.length; index++) {
                this.getView().setVisible(Boolean.FALSE, MobileHomeConstants.TEAMDAYSTA_ID[index]);
            }
        }
    }


    /**
     * 将单位拼接至面板显示
     * @param attDataSourceModel 对象
     * @return 字符串
     */
    private String fillUnit(AttDataSourceModel attDataSourceModel) {
        // Formats the unit as a bracketed suffix; for example, a unit of h gives "(h)". A null
        // model gives an empty suffix.
        if (null != attDataSourceModel) {
            return "(" + attDataSourceModel.getUnit() + ")";
        }
        return "";
    }

    private void setShowDaySummary(List<AttDataSourceModel> showList) {
        // Fills at most nine daily slots in list order, so items past the ninth are not shown.
        // This method only turns slots on and never hides any.
        int size = Math.min(showList.size(), 9);
        for (int index = 0; index < size; index++) {
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMDAYSTA_ID[index]);
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYLABEL_ID[index])).setText(showList.get(index).getAttDataSourceName()
                    + fillUnit(showList.get(index)));
            ((Label) this.getControl(MobileHomeConstants.TEAMDAYVALUE_ID[index])).setText(showList.get(index).getAttDataSourceValue());
        }
    }

    /**
     * Period counterpart of statisticDayShowTop, using the period slot arrays and the
     * flexperdropdown and flexperpollup buttons. The three-item threshold is the same; for
     * example, four items show three slots and the expand button.
     */
    private void statisticPerShowTop(List<AttDataSourceModel> showList) {
        if (showList.size() > 3) {
            this.getView().setVisible(Boolean.TRUE, "flexperdropdown");
            this.getView().setVisible(Boolean.FALSE, "flexperpollup");
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMPERSTA_ID[0]);
            ((Label) this.getControl(MobileHomeConstants.TEAMPERLABEL_ID[0])).setText(showList.get(0).getAttDataSourceName()
                    + fillUnit(showList.get(0)));
            ((Label) this.getControl(MobileHomeConstants.TEAMPERVALUE_ID[0])).setText(showList.get(0).getAttDataSourceValue());
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMPERSTA_ID[1]);
            ((Label) this.getControl(MobileHomeConstants.TEAMPERLABEL_ID[1])).setText(showList.get(1).getAttDataSourceName()
                    + fillUnit(showList.get(1)));
            ((Label) this.getControl(MobileHomeConstants.TEAMPERVALUE_ID[1])).setText(showList.get(1).getAttDataSourceValue());
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMPERSTA_ID[2]);
            ((Label) this.getControl(MobileHomeConstants.TEAMPERLABEL_ID[2])).setText(showList.get(2).getAttDataSourceName()
                    + fillUnit(showList.get(2)));
            ((Label) this.getControl(MobileHomeConstants.TEAMPERVALUE_ID[2])).setText(showList.get(2).getAttDataSourceValue());
            for (int index = 3; index < MobileHomeConstants.TEAMPERSTA_ID.length; index++) {
                this.getView().setVisible(Boolean.FALSE, MobileHomeConstants.TEAMPERSTA_ID[index]);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexperdropdown");
            this.getView().setVisible(Boolean.FALSE, "flexperpollup");
            this.setShowPerSummary(showList);
            for (int index = showList.size(); index < MobileHomeConstants.TEAMPERSTA_ID.length; index++) {
                this.getView().setVisible(Boolean.FALSE, MobileHomeConstants.TEAMPERSTA_ID[index]);
            }
        }
    }

    private void setShowPerSummary(List<AttDataSourceModel> showList) {
        // Period counterpart of setShowDaySummary, also capped at nine slots.
        int size = Math.min(showList.size(), 9);
        for (int index = 0; index < size; index++) {
            this.getView().setVisible(Boolean.TRUE, MobileHomeConstants.TEAMPERSTA_ID[index]);
            ((Label) this.getControl(MobileHomeConstants.TEAMPERLABEL_ID[index])).setText(showList.get(index).getAttDataSourceName()
                    + fillUnit(showList.get(index)));
            ((Label) this.getControl(MobileHomeConstants.TEAMPERVALUE_ID[index])).setText(showList.get(index).getAttDataSourceValue());
        }
    }

    /**
     * 点击统计项判断是否跳转到统计详情页面
     *
     * @param key                    事件key
     * @param attStatisticQueryParam 查询参数
     * @param keyPrefix              事件key的前7位
     * @return 是否已跳转详情页面
     */
    private boolean clickConfigFlex(String key, AttStatisticQueryParam attStatisticQueryParam, String keyPrefix) {
        // A key longer than seven characters that starts with dayflex or perflex names a statistic
        // tile; for example, dayflex2 opens the daily statistics detail for the second tile.
        // Exactly "dayflex", or any other key, returns false so that click continues to its
        // switch.
        if (key.length() > 7 && keyPrefix.equals("dayflex")) {
            this.genParamShowHomeDetailPage(key, attStatisticQueryParam, "cache_id_daystatistic",
                    StaTypeEnum.DAILY, StaCombinationConfProEnum.ATT_STATISTICS);
            return true;
        } else if (key.length() > 7 && keyPrefix.equals("perflex")) {
            this.genParamShowHomeDetailPage(key, attStatisticQueryParam, "cache_id_perstatistic",
                    StaTypeEnum.PERIOD, StaCombinationConfProEnum.ATT_STATISTICS);
            return true;
        }
        return false;
    }


    /**
     * 封装成AttStatisticQueryParam再跳转到home_detail 页面
     *
     * @param key                  事件key
     * @param param                查询的筛选条件
     * @param cacheKey             缓存的key
     * @param staTypeEnum          日统计或者期间统计
     * @param confProEnum 统计属性 （考勤统计、排行榜、图表）
     */
    private void genParamShowHomeDetailPage(String key, AttStatisticQueryParam param,
                                            String cacheKey, StaTypeEnum staTypeEnum, StaCombinationConfProEnum confProEnum) {
        // Only the last character of the key is read as the tile number, so a key ending in 12
        // reads 2. For ATT_STATISTICS, which is what clickConfigFlex passes, the number is
        // one-based, so dayflex2 gives list index 1; ATT_CHART would use it unchanged. The tile
        // list is read back from the page cache under cacheKey, and the chosen model's id becomes
        // the clicked source id.
        String num = key.substring(key.length() - 1);
        int listIndex = StaCombinationConfProEnum.ATT_CHART == confProEnum ?
                Integer.parseInt(num) : Integer.parseInt(num) - 1;
        String confStr = this.getView().getPageCache().get(cacheKey);
        List<AttDataSourceModel> attDataSourceModels = SerializationUtils.fromJsonStringToList(confStr, AttDataSourceModel.class);
        AttDataSourceModel attDataSourceModel = attDataSourceModels.get(listIndex);
        param.setStaTypeEnum(staTypeEnum);
        param.setStaCombinationConfProEnum(confProEnum);
        param.setChickSourceId(attDataSourceModel.getAttDataSourceId());
        this.showHomeDetailPage(param);
    }

    /**
     * 收起再打开显示
     */
    private void dayStaOpen() {
        // Expands the daily tiles: swaps the expand button for the collapse button and fills up to
        // nine slots from the cached list. An empty cache leaves the view unchanged.
        String confStr = this.getView().getPageCache().get("cache_id_daystatistic");
        if (!StringUtils.isEmpty(confStr)) {
            List<AttDataSourceModel> attDataDayDownModel = SerializationUtils.fromJsonStringToList(confStr, AttDataSourceModel.class);
            this.getView().setVisible(Boolean.FALSE, "flexdropdown");
            this.getView().setVisible(Boolean.TRUE, "flexpollup");
            this.setShowDaySummary(attDataDayDownModel);
        }
    }

    /**
     * Period counterpart of dayStaOpen, reading the list cached under "cache_id_perstatistic".
     */
    private void perStaOpen() {
        String confPerStr = this.getView().getPageCache().get("cache_id_perstatistic");
        if (!StringUtils.isEmpty(confPerStr)) {
            List<AttDataSourceModel> attDataPerDownModel = SerializationUtils.fromJsonStringToList(confPerStr, AttDataSourceModel.class);
            this.getView().setVisible(Boolean.FALSE, "flexperdropdown");
            this.getView().setVisible(Boolean.TRUE, "flexperpollup");
            this.setShowPerSummary(attDataPerDownModel);
        }
    }

    /**
     * Opens wtss_homedetail_m as a floating form with the whole param as JSON; a null param opens
     * nothing. The caption depends on combination and type. Statistics use the query date in daily
     * captions, ranking and chart use the query start date, and period captions show the range.
     * Any other combination opens with no caption set here.
     */
    private void showHomeDetailPage(AttStatisticQueryParam attStatisticQueryParam) {
        if (attStatisticQueryParam == null) {
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.getOpenStyle().setNoSwitchFocus(false);
        showParameter.setFormId("wtss_homedetail_m");
        showParameter.setCustomParam("homeDetailListModel", SerializationUtils.toJsonString(attStatisticQueryParam));
        StaCombinationConfProEnum staCombinationConfProEnum = attStatisticQueryParam.getStaCombinationConfProEnum();
        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();
        if (StaCombinationConfProEnum.ATT_STATISTICS == staCombinationConfProEnum) {
            this.setDetailDateAndCaption(attStatisticQueryParam, showParameter, staTypeEnum,
                    attStatisticQueryParam.getQueryDate(),
                    ResManager.loadKDString("日统计 %s", "MobileTeamHomeFormPlugin_0", "wtc-wtss-formplugin"),
                    ResManager.loadKDString("期间统计%s", "MobileTeamHomeFormPlugin_1", "wtc-wtss-formplugin"));
        } else if (StaCombinationConfProEnum.ATT_RANKING == staCombinationConfProEnum) {
            this.setDetailDateAndCaption(attStatisticQueryParam, showParameter, staTypeEnum,
                    attStatisticQueryParam.getQueryStartDate(),
                    ResManager.loadKDString("排行榜 %s", "MobileTeamHomeFormPlugin_2", "wtc-wtss-formplugin"),
                    ResManager.loadKDString("排行榜%s", "MobileTeamHomeFormPlugin_3", "wtc-wtss-formplugin"));
        } else if (StaCombinationConfProEnum.ATT_CHART == staCombinationConfProEnum) {
            this.setDetailDateAndCaption(attStatisticQueryParam, showParameter, staTypeEnum,
                    attStatisticQueryParam.getQueryStartDate(),
                    ResManager.loadKDString("统计图表 %s", "MobileTeamHomeFormPlugin_16", "wtc-wtss-formplugin"),
                    ResManager.loadKDString("统计图表%s", "MobileTeamHomeFormPlugin_17", "wtc-wtss-formplugin"));
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Daily captions substitute the date, formatted as yyyy-MM-dd, into the %s of the daily
     * template; period captions substitute getPerRange instead. Locale.ROOT makes the formatting
     * independent of the user's locale. A type other than DAILY or PERIOD leaves the caption
     * unset.
     */
    private void setDetailDateAndCaption(AttStatisticQueryParam attStatisticQueryParam,
                                         MobileFormShowParameter showParameter, StaTypeEnum staTypeEnum, Date dailyDate,
                                         String dailyCaption, String periodCaption) {
        if (StaTypeEnum.DAILY == staTypeEnum) {
            String dateStr = WTCDateUtils.date2Str(dailyDate, "yyyy-MM-dd");
            String caption = String.format(Locale.ROOT, dailyCaption, dateStr);
            showParameter.setCaption(caption);
        } else if (StaTypeEnum.PERIOD == staTypeEnum) {
            String perRangeStr = this.getPerRange(attStatisticQueryParam);
            String caption = String.format(Locale.ROOT, periodCaption, perRangeStr);
            showParameter.setCaption(caption);
        }
    }


    /**
     * Formats the start and end each as MMdd and joins them as "(start-end)", so the year does not
     * appear in the caption.
     */
    private String getPerRange(AttStatisticQueryParam attStatisticQueryParam) {
        String beginDateStrFormat = WTCDateUtils.date2Str(attStatisticQueryParam.getQueryStartDate(), "MMdd");
        String endDateStrFormat = WTCDateUtils.date2Str(attStatisticQueryParam.getQueryEndDate(), "MMdd");
        return "(" + beginDateStrFormat + "-" + endDateStrFormat + ")";
    }

    /**
     * 点击小齿轮跳转到配置页面
     *
     * @param view           当前页面
     * @param closeCallBack  回调action
     * @param configType     配置类型
     * @param configTab      配置页签
     */
    private void showConfigPage(IFormView view, CloseCallBack closeCallBack, String configType, String configTab) {
        // Opens wtss_mobileteamconfig as a floating form with the close callback chosen by click,
        // the rule id, the config type, and the clicked key as the tab to show. Type "A" gets the
        // daily caption and every other type gets the period caption. requestBeforeClose is sent
        // as a client param set to true.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtss_mobileteamconfig");
        showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        Long ruleId = attStatisticQueryParam.getRuleId();
        Map<String, Object> configParams = new HashMap<>(3);
        configParams.put("ruleid", ruleId);
        if ("A".equals(configType)) {
            showParameter.setCaption(ResManager.loadKDString("日统计设置", "MobileTeamHomeFormPlugin_4",
                    "wtc-wtss-formplugin"));
        } else {
            showParameter.setCaption(ResManager.loadKDString("期间统计设置", "MobileTeamHomeFormPlugin_5",
                    "wtc-wtss-formplugin"));
        }
        configParams.put("configtype", configType);
        configParams.put("configtab", configTab);
        showParameter.setCustomParams(configParams);
        view.showForm(showParameter);
    }

    /**
     * 初始化排行榜和图表
     *
     * @param attStatisticQueryParam 查询参数
     */
    private void rankingAndChartInit(AttStatisticQueryParam attStatisticQueryParam) {
        // Loads and draws the ranking and chart with one service chosen by statistic type. Period
        // controls are addressed with suffix "1" and the periodbarchartap prefix; daily ones use
        // no suffix and dailybarchartap. The param's combination is switched to ATT_RANKING and
        // then to ATT_CHART between the two calls, so it ends with ATT_CHART set. Both results are
        // cached as JSON under keys shared by daily and period, so each call overwrites the other
        // type's data.
        String suffix = "";
        if (StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()) {
            suffix = "1";
        }
        IAttStatisticsService attStatisticsService = AttStatisticsServiceHelper.getInstance()
                .getAttStatisticsService(attStatisticQueryParam.getStaTypeEnum());
        attStatisticQueryParam.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_RANKING);
        List<AttDataSourceModel> attRankData = attStatisticsService.getAttRankOrChartData(attStatisticQueryParam);
        this.getView().getPageCache().put("attDataSourceRanking", SerializationUtils.toJsonString(attRankData));
        MobileRankingDataServiceHelper.initRanking(suffix, attRankData, this.getModel(), this.getView());
        String prefix = StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum() ? "periodbarchartap" : "dailybarchartap";
        attStatisticQueryParam.setStaCombinationConfProEnum(StaCombinationConfProEnum.ATT_CHART);
        List<AttDataSourceModel> attChartData = attStatisticsService.getAttRankOrChartData(attStatisticQueryParam);
        this.getView().getPageCache().put("attDataSourceChart", SerializationUtils.toJsonString(attChartData));
        MobileRankingDataServiceHelper.initChart(prefix, suffix, attChartData, this.getView());
    }

    /**
     * 显示搜索框组织名称
     */
    private void initSearchBoxContent(long orgId) {
        ((Label) this.getControl("labelsearchtext")).setText(mobileTeamHomeBusiness.getOrgName(orgId));
    }

    /**
     * 初始化控件状态
     */
    private void initControlState() {
        // Resets the page to a blank state: summary tiles and their buttons, bill containers and
        // secondary icons are hidden, the daily and period date fields get their allowed range,
        // and only the statistics section stays visible.
        this.getView().setVisible(Boolean.FALSE, "flexdropdown");
        this.getView().setVisible(Boolean.FALSE, "flexpollup");
        this.getView().setVisible(Boolean.FALSE, MobileHomeConstants.TEAMDAYSTA_ID);
        this.getView().setVisible(Boolean.FALSE, "flexperdropdown");
        this.getView().setVisible(Boolean.FALSE, "flexperpollup");
        this.getView().setVisible(Boolean.FALSE, MobileHomeConstants.TEAMPERSTA_ID);
        this.getView().setVisible(Boolean.FALSE, "billperiod", "billday",
                "flex_total_notselected", "flex_apply_selected", "flex_setting_selected");
        //设置日期选择字段的可选范围
        TeamHomeServiceHelper.getInstance().setDateEditRange(null, this.getView(), "daydate", "changeyear");
        this.getView().setVisible(false, "settingflex", "applyflex");
        this.getView().setVisible(true, "countflex");
    }

    /**
     * 初始化标签下的控件是否显示
     *
     * @param tabKey 页签key
     * @return 查询参数缓存为空时返回true
     */
    private boolean tabSelectInitFail(String tabKey) {
        // Tests the raw cache entry rather than deserializing it. With no entry, the day tab hides
        // its daily controls and every other tab, the quota tab included, hides the period
        // controls; returning true stops tabSelected.
        IPageCache pageCache = this.getView().getPageCache();
        if (HRStringUtils.isEmpty(pageCache.get("cache_sta_query_param"))) {
            if (StringUtils.equals(tabKey, "tabpageday")) {
                initFail(0L, "1");
            } else {
                initFail(0L, "2");
            }
            return true;
        }
        return false;
    }

    /**
     * 统计属性为空时隐藏相关控件
     *
     * @param ruleId 假勤自助规则id
     * @param type   1.日
     *               2.期间
     *               3.配额
     */
    private void initFail(long ruleId, String type) {
        // Does nothing for a nonzero rule id or an unknown type. With rule id 0, it hides that
        // tab's date field, summary header controls and ranking "more" links, or for type "3" the
        // quota tab itself.
        if (0L == ruleId) {
            switch (type) {
                case "1":
                    this.getView().setVisible(Boolean.FALSE, "daydate");
                    this.getView().setVisible(Boolean.FALSE, "dayvectorap");
                    this.getView().setVisible(Boolean.FALSE, "labelap42");
                    this.getView().setVisible(Boolean.FALSE, "labelap4");
                    this.getView().setVisible(Boolean.FALSE, "vectorap11");
                    this.getView().setVisible(Boolean.FALSE, "rankingseemore");
                    this.getView().setVisible(Boolean.FALSE, "rankingseemore2");
                    break;
                case "2":
                    this.getView().setVisible(Boolean.FALSE, "changeyear");
                    this.getView().setVisible(Boolean.FALSE, "pervectorap");
                    this.getView().setVisible(Boolean.FALSE, "labelap41");
                    this.getView().setVisible(Boolean.FALSE, "labelap421");
                    this.getView().setVisible(Boolean.FALSE, "vectorap111");
                    this.getView().setVisible(Boolean.FALSE, "rankingseemore1");
                    this.getView().setVisible(Boolean.FALSE, "rankingseemore21");
                    break;
                case "3":
                    this.getView().setVisible(Boolean.FALSE, "tabpagequota");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item clicks get no handling beyond the base class.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {

        super.itemClick(evt);
    }
}
