/*
 * Builds and drives the mobile personal attendance home page: it resolves whose data to show,
 * loads the attendance file, self-service scheme, periods, period and quota statistics, calendar,
 * apply entries and common problems, and hides panels when data is missing. beforeBindData writes
 * the page cache keys for scheme, user, employee, file and period ids. The click, custom-event,
 * operation and close-callback handlers read those keys back, so they rely on that setup having
 * finished. The cache flag cache_isfromteam set to "1" marks read-only team viewing and blocks
 * navigation. Extension plugins may replace the apply page or the calendar payload.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.custom.WTCCustomControlExtPlugin;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeChooseApplyTypeEvent;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailOuterService;
import kd.wtc.wtp.common.constants.QTSchemeConstants;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;
import kd.wtc.wtss.business.attstatistics.AttConfirmServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.AttConfirmFormHelper;
import kd.wtc.wtss.business.servicehelper.common.HomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.PrivacyHelper;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.constants.MobileHomeConstants;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.mobilehome.AbnormalDealMethodModel;
import kd.wtc.wtss.common.dto.mobilehome.AttRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarGetDataModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarInitModel;
import kd.wtc.wtss.common.dto.mobilehome.DateDataModel;
import kd.wtc.wtss.common.dto.mobilehome.DateStateModel;
import kd.wtc.wtss.common.dto.mobilehome.PeriodDetailModel;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * 我的假勤移动端首页插件
 */
public class MobileHomePageFormPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    private static final Log logger = LogFactory.getLog(MobileHomePageFormPlugin.class);
    /**
     * Shared business helper. It builds show parameters, fills the period control, resolves the
     * current period's end date and fills the header labels.
     */
    private final MobileHomePageBusiness mobileHomePageBusiness = MobileHomePageBusiness.getInstance();
    /**
     * Page cache key for a JSON map from each period id string to its primary id. initPeriod
     * writes it; getPerAttPeriodKey and isUserPeriod read it back to look up and validate period
     * ids.
     */
    public static final String PER_ATTPERIOD_CACHE_KEY = "perAttPeriodCacheMap";

    /**
     * Runs the privacy check on the open event before the form is shown, then sets the localized
     * page caption.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);

        // 隐私检查
        PrivacyHelper.handlePrivacyCheck(evt);

        evt.getFormShowParameter().setCaption(ResManager.loadKDString("我的假勤", "MobileHomePageFormPlugin_8", "wtc-wtss-formplugin"));
    }

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        addClickListeners(MobileHomeConstants.CLICK_ID);
        addClickListeners(MobileHomeConstants.QUOTA_INDEX_CLICK_AP);
        // The rows of this card entry are created by initAuditAndCommonProblem, one per shown
        // problem, at most three.
        CardEntry container = this.getView().getControl("problementity");
        container.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        logger.info("mobilehome beforeBindData begin...");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long userId;
        String queryFileDate;
        String queryDataDate;
        // A paramUserid custom parameter means the page was opened from a team report for another
        // person. The passed paramDate then serves both as the file lookup date and as the data
        // date.
        if (formShowParameter.getCustomParam("paramUserid") != null) {
            // Every action handler compares this flag with "1" and refuses operations, so team
            // viewers can only look.
            this.getPageCache().put("cache_isfromteam","1");
            userId = formShowParameter.getCustomParam("paramUserid");
            queryFileDate = formShowParameter.getCustomParam("paramDate");
            queryDataDate = queryFileDate;
            // 团队报表不展示部分元素
            this.getView().setVisible(false, "flextoteampage");
            this.getView().setVisible(false, "flexstatisticsetting");
            this.getView().setVisible(false, "flexmybills");
            this.getView().setVisible(false, "flexpanelap1");
            this.getView().setVisible(false, "flexcommproblem");
        } else {
            // Own-page path. When the custom parameter isAgree is exactly Boolean.FALSE, the
            // privacy confirmation page replaces the home page and binding stops before any id is
            // cached.
            Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
            if (map != null && Boolean.FALSE.equals(map.get("isAgree"))) {
                toPrivacy(map);
                return;
            }
            userId = BillUnifyService.getUserId(this.getView());
            // The attendance file is looked up for today. The period and calendar use the date
            // from WTSSDateUtils.getLastDateString instead, so the two dates can differ.
            queryFileDate = WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd");
            queryDataDate = WTSSDateUtils.getLastDateString();
            this.getPageCache().put("cache_isfromteam","0");
        }
        // Resets statistic, expand and collapse panels to hidden and shows the normal panel. The
        // checks below can then switch to the no-authority panel.
        initControlState();
        // The employee id is derived from the person or user id. It keys the file lookup here and,
        // once cached, every later employee-based query.
        Long employeeId = MobileCommonServiceHelper.getInstance().getEmployeeIdByPersonId(userId);
        logger.info("mobilehome beforeBindData getArchives begin employeeId:{}  queryFileDate:{}", employeeId, queryFileDate);
        Map<String, String> attFile = MobileHomePageServiceHelper.getAttFileWithEmployeeId(employeeId, queryFileDate);
        // With no attendance file on the lookup date, the no-authority panel replaces the normal
        // one and binding stops; no ids are cached.
        if (MapUtils.isEmpty(attFile)) {
            logger.info("mobilehome archives:{}", SerializationUtils.toJsonString(attFile));
            this.getView().setVisible(false, "flexnormal");
            this.getView().setVisible(true, "flexnoauthor");
            return;
        }
        logger.info("mobilehome beforeBindData getArchives end...");
        // Resolves the self-service scheme for workspace "A" from the file data. checkScheme
        // treats 0 as "no scheme".
        long schemeId = MobileHomePageBusiness.getInstance().getSchemeIdWithWorkspace(attFile, "A");
        if (!checkScheme(schemeId)) {
            return;
        }
        logger.info("mobilehome beforeBindData getSchemeId end...");
        String appId = this.getView().getFormShowParameter().getAppId();
        // The team attendance entry stays visible only when the user has view right on the team
        // home form within the current app.
        boolean hasViewRight = BillCommonService.getInstance().hasViewRight(appId, "wtss_pcteamhome");
        if (!hasViewRight) {
            this.getView().setVisible(false, "flextoteampage");
        }
        // Long.parseLong throws NumberFormatException when the file map has no numeric "boid"
        // entry.
        Long attfileBoid = Long.parseLong(attFile.get("boid"));
		logger.info("mobilehome archives schemeId:{} attfileBoid:{}", schemeId, attfileBoid);
		// cache_id_boid holds the scheme id, not a file id. Later code passes this value wherever
		// a scheme or "boid" is expected, while the file id lives under cache_attfile_boid.
		this.getPageCache().put("cache_id_boid", String.valueOf(schemeId));
		this.getPageCache().put("cache_attfile_boid", String.valueOf(attfileBoid));
		this.getPageCache().put("cache_id_userid", String.valueOf(userId));
		this.getPageCache().put("cache_id_employeeid", String.valueOf(employeeId));
        // 赋值头部信息
        initHeaderInfoAssignment(attfileBoid);
        // 初始化当前假勤期间
        logger.info("mobilehome beforeBindData getUserAllPeriods begin...");
        // With no periods, an error notification is shown but binding goes on. initPeriod then
        // returns null, so hasPeriod is false and the period panels are hidden.
        List<PerAttPeriod> userAllPeriods = MobileHomePageServiceHelper.getUserAllPeriodsSimpleWithEmployeeId(employeeId);
        if (CollectionUtils.isEmpty(userAllPeriods)) {
            this.getView().showErrorNotification(ResManager.loadKDString("您的档案未有人员考勤期间，导致首页数据无法查看，请联系管理员。", "PersonHomePCPlugin_2", "wtc-wtss-formplugin"));
        }
        logger.info("mobilehome beforeBindData getUserAllPeriods end...");
        // 初始化假勤期间选择控件
        PeriodDetailModel currentPeriod = initPeriod(userAllPeriods, queryDataDate);
        logger.info("mobilehome currentPeriod : {}", SerializationUtils.toJsonString(currentPeriod));
        // A period counts only when the model exists and carries an actual period object.
        boolean hasPeriod = currentPeriod != null && currentPeriod.getPeriod() != null;
        if (hasPeriod) {
            // Statistics use the attendance-file bid stored on the chosen period rather than
            // attfileBoid from the file lookup.
            initStatistic(currentPeriod.getId(), schemeId, Long.parseLong(currentPeriod.getAttFileBid()));
            initQuotaStatics(schemeId);
            this.getView().getPageCache().put("cache_id_period", currentPeriod.getId());
            // PerAttId is the primary id of the current period, taken from the map cached by
            // initPeriod, or 0 when the id is not in that map.
            this.getView().getPageCache().put("PerAttId", String.valueOf(getPerAttPeriodKey(currentPeriod.getId())));
            // Runs after cache_id_period and PerAttId are cached.
            AttConfirmServiceHelper.instance().updateBtnAttConfirmVisible(this.getView());
        }
        // 根据是否有考勤期间控制控件显隐
        initControlsByAttPeriod(hasPeriod);
        // 初始化日历
        initCalendar(currentPeriod,queryDataDate);
        // 单据审核和常见问题
        initAuditAndCommonProblem(schemeId);
        // Reads cache_id_employeeid, so it must come after the ids are cached above.
        showAttConfirmNotify();
        logger.info("mobilehome beforeBindData end...");
    }

    /**
     * Loads quota statistics only when the scheme's rule for workspace "A" names a quota
     * configuration. An id of 0 hides the quota tab, and no quota cache keys are written.
     */
    private void initQuotaStatics(long schemeId) {
        DynamicObject ruleByScheme = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A");
        long quotaConfigId = ruleByScheme.getLong("quotaconfig.id");
        if (quotaConfigId == 0L) {
            this.getView().setVisible(false,"qttabpageap");
            return;
        }
        // propertyChanged, the "qtsetting" callback and toQTConfigPage read this key back.
        this.getPageCache().put("quotaconfig.id", quotaConfigId + "");
        // The year of the model's qtdate value selects the quota range in initQTStatistic.
        Date date = this.getView().getModel().getDataEntity().getDate("qtdate");
        initQTStatistic(quotaConfigId, date);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            // 展开
            case "flexdropdown": {
                // cache_id_statistic holds the JSON list of period statistics last loaded by
                // initStatistic. When it is empty nothing has been loaded and the click does
                // nothing.
                String confStr = this.getView().getPageCache().get("cache_id_statistic");

                if (!StringUtils.isEmpty(confStr)) {
                    List<SummaryConfDetail> summaryConfDetail = SerializationUtils.fromJsonStringToList
                            (confStr, SummaryConfDetail.class);
                    // false selects the period-statistic control keys rather than the quota ones.
                    statisticAll(summaryConfDetail, false);
                }
                break;
            }
            // 收起
            case "flexpollup": {
                String confStrUp = this.getView().getPageCache().get("cache_id_statistic");
                if (!StringUtils.isEmpty(confStrUp)) {
                    List<SummaryConfDetail> summaryConfDetail = SerializationUtils.fromJsonStringToList
                            (confStrUp, SummaryConfDetail.class);
                    // Collapsing re-renders through statisticShowTop, which shows only the first
                    // three entries again when there are more than three.
                    statisticShowTop(summaryConfDetail, false);
                }
                break;
            }
            // 展开
            case "flexdropdownqt": {
                // Same expand logic for quota statistics, using the list that initQTStatistic
                // cached with its computed values.
                String confStrQT = this.getView().getPageCache().get("cache_id_statistic_qt");

                if (!StringUtils.isEmpty(confStrQT)) {
                    List<SummaryConfDetail> summaryConfDetail = SerializationUtils.fromJsonStringToList
                            (confStrQT, SummaryConfDetail.class);
                   statisticAll(summaryConfDetail, true);
                }
                break;
            }
            // 收起
            case "flexpollupqt": {
                String confStrUpQT = this.getView().getPageCache().get("cache_id_statistic_qt");
                if (!StringUtils.isEmpty(confStrUpQT)) {
                    List<SummaryConfDetail> summaryConfDetail = SerializationUtils.fromJsonStringToList
                            (confStrUpQT, SummaryConfDetail.class);
                    statisticShowTop(summaryConfDetail, true);
                }
                break;
            }
            case "flexsetting": {
                toConfigPage();
                break;
            }
            case "flexsettingqt": {
                toQTConfigPage();
                break;
            }
            // 常见问题更多
            case "moreproblem": {
                String isFromTeam = this.getPageCache().get("cache_isfromteam");
                if (StringUtils.equals("1", isFromTeam)) {
                    this.getView().showMessage(ResManager.loadKDString("仅可查看员工考勤数据，暂不支持所选操作。", "MobileHomePageFormPlugin_4", "wtc-wtss-formplugin"));
                    return;
                }
                // Opens the common-problem list in a floating mobile list with rights checking
                // turned off.
                MobileListShowParameter showParameterProblem = new MobileListShowParameter();
                showParameterProblem.setFormId("bos_moblist");
                showParameterProblem.setBillFormId("wtp_attcommproblem");
                showParameterProblem.getOpenStyle().setShowType(ShowType.Floating);
                showParameterProblem.setHasRight(true);
                this.getView().showForm(showParameterProblem);
                break;
            }
            // 单据
            case "flexmybills": {
                String fromTeam = this.getPageCache().get("cache_isfromteam");
                if (StringUtils.equals("1", fromTeam)) {
                    this.getView().showMessage(ResManager.loadKDString("仅可查看员工考勤数据，暂不支持所选操作。", "MobileHomePageFormPlugin_4", "wtc-wtss-formplugin"));
                    return;
                }
                MobileFormShowParameter showParameterBill = mobileHomePageBusiness.getShowParameter("wtss_mobilebill", ShowType.Floating);
                this.getView().showForm(showParameterBill);
                break;
            }
            // 班组考勤
            case "flextoteampage": {
                // The team page requires at least one administrative organization for the current
                // user. The user id here comes from the service helper, not from cache_id_userid.
                List<Long> adminOrgIdList =
                        MobileHomePageBusiness.getInstance().getAllAdminOrgIdByPersonId(MobileCommonServiceHelper.getInstance().getUserId());
                if (CollectionUtils.isEmpty(adminOrgIdList)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("您还未有负责部门，请联系管理员。", "PersonHomePCPlugin_4", "wtc-wtss-formplugin"));
                    return;
                }
                MobileFormShowParameter showParameterTeam = mobileHomePageBusiness.getShowParameter("wtss_teamhomepage_m", ShowType.Floating);
                this.getView().showForm(showParameterTeam);
                break;
            }
            // Each of the eight quota panels opens the quota detail list for the statistic shown
            // in its slot.
            case "flexpanelapqt1":
            case "flexpanelapqt2":
            case "flexpanelapqt3":
            case "flexpanelapqt4":
            case "flexpanelapqt5":
            case "flexpanelapqt6":
            case "flexpanelapqt7":
            case "flexpanelapqt8":{
                 // The slot index comes from the key's last digit, for example "flexpanelapqt3"
                 // gives 3 − 1 = 2. This works because the suffixes are single digits 1 to 8.
                 int index= Integer.parseInt(key.substring(key.length()-1))-1;
                 // cacheQuotaSourceAndQuotaDetailId stored the slot's quota source id and shown
                 // value under the slot's panel and value keys. The source id is itself the cache
                 // key of that statistic's detail id JSON list.
                 String quotaSourceId= this.getView().getPageCache().get(MobileHomeConstants.STATISTIC_QT_ID[index]);
                 String attItemValue= this.getView().getPageCache().get(MobileHomeConstants.VALUE_QT_ID[index]);
                // A slot with no cached source id or value, for example one past the number of
                // statistics, is ignored.
                if(StringUtils.isNotEmpty(quotaSourceId) && HRStringUtils.isNotEmpty(attItemValue)){
                    List<Long> quotaDetailIdList=  JSON.parseArray(this.getView().getPageCache().get(quotaSourceId), Long.class);
                    MobileFormShowParameter showParameter = new MobileFormShowParameter();
                    showParameter.setFormId("wtss_quotalistmob");
                    showParameter.getOpenStyle().setShowType(ShowType.Floating);
                    Map<String, Object> params= Maps.newHashMap();
                    params.put("currentQuotaSourceId",quotaSourceId);
                    params.put("currentQuotaDetailIdList",quotaDetailIdList);
                    // The whole source-to-detail-ids map is passed as the JSON string cached by
                    // initQTStatistic, not as a map object.
                    params.put("indexIdAndQuotaDetailIdListMap",this.getView().getPageCache().get("indexIdAndQuotaDetailIdListMap"));
                    // The selected year is passed as a four-digit string only when qtdate
                    // currently holds a Date.
                    if(this.getModel().getValue("qtdate") instanceof Date){
                        params.put("selectyear",WTCDateUtils.date2Str((Date)this.getModel().getValue("qtdate"),"yyyy"));

                    }
                    showParameter.setCustomParams(params);
                    this.getView().showForm(showParameter);
                }

              break;
            }
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String opKey = op.getOperateKey();
        switch (opKey) {
            case "tobeconfirm":
                List<AttConfirmRecordModel> unConfirmRecordModels = AttConfirmFormHelper.getInstance().queryNeedConfirmList(
                        Long.parseLong(this.getPageCache().get("cache_id_employeeid")), null, false, 0L);
                // 没有需要待确认的消息，则不需要弹窗，消息可能在其他渠道已确认。
                if (unConfirmRecordModels.isEmpty()) {
                    // When no record is pending, the operation is cancelled, a tip is shown and
                    // the unconfirmed banner is hidden because its count is out of date.
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("未确认消息已在其他渠道完成确认。", "MobileHomePageFormPlugin_12", "wtc-wtss-formplugin"));
                    this.getView().setVisible(false, "unconfirmflex");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        if (evt.getOperationResult().isSuccess()) {
            switch (opKey) {
                case "attconf":
                    showAttConfirmPage();
                    break;
                case "tobeconfirm":
                    showAttConfirmListPage(null, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowDoubleClick(evt);
        CardEntry cardEntry = (CardEntry)evt.getSource();
        String isFromTeam = this.getPageCache().get("cache_isfromteam");
        // 从团队报表过来的只能查看不能操作
        if (StringUtils.equals("1", isFromTeam)) {
            this.getView().showMessage(ResManager.loadKDString("仅可查看员工考勤数据，暂不支持所选操作。", "MobileHomePageFormPlugin_4", "wtc-wtss-formplugin"));
            return;
        }
        if (StringUtils.equals("problementity", cardEntry.getKey())) {
            IFormView view = this.getView();
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtp_attcommproblem_mob");
            showParameter.setHasRight(true);
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
            // cache_id_config is written only when the scheme shows problems. Without it the click
            // is ignored.
            String configString = this.getView().getPageCache().get("cache_id_config");
            if (StringUtils.isEmpty(configString)) {
                return;
            }
            MobileHomeConf mobileHomeConf = SerializationUtils.fromJsonString(configString, MobileHomeConf.class);
            // The row index maps straight to the problems list because rows were created in list
            // order for its first three items.
            customParams.put("question", mobileHomeConf.getProblems().get(evt.getRow()).getProblem());
            customParams.put("answer_tag", mobileHomeConf.getProblems().get(evt.getRow()).getAnswer());
            customParams.put("modifytime", mobileHomeConf.getProblems().get(evt.getRow()).getModifyTime());
            showParameter.setCustomParams(customParams);
            view.showForm(showParameter);
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if("qtdate".equals(name)){
            Long quotaConfigId=Long.valueOf(this.getPageCache().get("quotaconfig.id"));
            Date date = this.getView().getModel().getDataEntity().getDate("qtdate");
            initQTStatistic(quotaConfigId,date);
          }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
        // After the statistic config page closes, the period statistics are rebuilt for the cached
        // period, scheme and file ids. The cached statistic JSON is only logged here.
        if ("close_wtss_mobileconfig".equals(closedCallBackEvent.getActionId())) {
            String periodId = this.getView().getPageCache().get("cache_id_period");
            Long boid = Long.parseLong(this.getView().getPageCache().get("cache_id_boid"));
            String statisticData = this.getView().getPageCache().get("cache_id_statistic");
            Long attFileBid = Long.parseLong(this.getView().getPageCache().get("cache_attfile_boid"));
            logger.info("mobilehome close_wtss_mobileconfig periodid:{} boid:{} statisticDate:{} attFileBid:{}", periodId, boid, statisticData, attFileBid);
            initStatistic(periodId, boid, attFileBid);
        } else if ("qtsetting".equals(closedCallBackEvent.getActionId())){
            Long quotaConfigId=Long.valueOf(this.getPageCache().get("quotaconfig.id"));
            Date date = this.getView().getModel().getDataEntity().getDate("qtdate");
            initQTStatistic(quotaConfigId,date);
        }
        else if("close_apply_choose".equals(closedCallBackEvent.getActionId())) {
            if (closedCallBackEvent.getReturnData() != null) {
              Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                WTCBillType billType = (WTCBillType)returnData.get("billType");
                WTCApplyType applyType = (WTCApplyType)returnData.get("applyType");
                // The event starts with an empty mobile bill parameter. A BillReplaceExtPlugin may
                // set its own form on it, and hasFormId then decides whether that replacement page
                // is shown instead.
                BeforeShowApplyPageEvent beforeShowApplyPageEvent = new BeforeShowApplyPageEvent(billType, applyType, new MobileBillShowParameter());
                WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class,
                    "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
                proxy.invokeReplace((plugin) -> {
                    plugin.beforeShowApplyPage(beforeShowApplyPageEvent);
                });
                FormShowParameter formShowParameter = beforeShowApplyPageEvent.getFormShowParameter();
                if(BillCommonService.getInstance().hasFormId(beforeShowApplyPageEvent)){
                    this.getView().showForm(formShowParameter);
                    return;
                }
                // Standard path: the bill's own app id is resolved from the form id. billapplyType
                // is 1 when applying for others and 0 otherwise.
                String formId = (String)returnData.get("formId");
                String billAppId = MobileCommonServiceHelper.getInstance().getBillAppId(formId, this.getView());
                Map<String, Object> customParams = new HashMap<>(2);
                if (WTCApplyType.OTHER == applyType) {
                    customParams.put("billapplyType", 1);
                } else {
                    customParams.put("billapplyType", 0);
                }
                customParams.put("isAbnormal", false);
                customParams.put("sourceApp", "myTime");
                BillContainerService.getInstance().openContainer(billAppId, customParams, formId, this.getView());
            }
        }else if("attconf".equals(closedCallBackEvent.getActionId())){
            showAttConfirmNotify();
            AttConfirmServiceHelper.instance().updateBtnAttConfirmVisible(this.getView());
            String confirmDate = this.getPageCache().get("confirmDate");
            if (WTCDateUtils.str2Date(confirmDate, "yyyy-MM-dd") != null){
                Long employeeId = Long.parseLong(this.getView().getPageCache().get("cache_id_employeeid"));
                setAttRecordData(employeeId, confirmDate);
            }
        }
    }

    @Override
    public void customEvent(CustomEventArgs cea) {
        String key = cea.getKey();
        String eventName = cea.getEventName();
        Long employeeId = Long.parseLong(this.getView().getPageCache().get("cache_id_employeeid"));
        logger.info("mobilehome key:{} eventName:{} eventArgs:{} ", key, eventName, cea.getEventArgs());
        // 获取当前用户当前方案状态
        if ("customcalendar".equals(key) && "getDateData".equals(eventName)) {
            CalendarGetDataModel queryDateModel = SerializationUtils.fromJsonString(cea.getEventArgs(), CalendarGetDataModel.class);
            String cacheBoId = this.getView().getPageCache().get("cache_id_boid");
            if (StringUtils.isEmpty(cacheBoId)) {
                return;
            }
            Long boid = Long.parseLong(cacheBoId);
            initCalendarState(boid, employeeId, queryDateModel);
            // Stores a marker that the calendar has been filled at least once; key and value are
            // the same string.
            this.getPageCache().put("cacheidControlInitialled","cacheidControlInitialled");
        } else if ("customcalendar".equals(key) && "getAttRecord".equals(eventName)) {
            // For getAttRecord the event argument is the chosen date string itself, passed on
            // unchanged.
            setAttRecordData(employeeId, cea.getEventArgs());
        } else if ("customperiod".equals(key) && "selectPeriod".equals(eventName)) {
            // A selected period is accepted only when its id is in the cached map of this user's
            // periods. Any other id from the client is ignored.
            PeriodDetailModel selectedPeriod = SerializationUtils.fromJsonString(cea.getEventArgs(),
                    PeriodDetailModel.class);
            if (selectedPeriod == null || !isUserPeriod(selectedPeriod.getId())) {
                return;
            }
            long schemeId = Long.parseLong(this.getView().getPageCache().get("cache_id_boid"));
            initStatistic(selectedPeriod.getId(),schemeId,Long.parseLong(selectedPeriod.getAttFileBid()));
            // A null chosen day makes initCalendar select the period's end date.
            initCalendar(selectedPeriod, null);
            this.getPageCache().put("cache_id_period",selectedPeriod.getId());
            this.getPageCache().put("PerAttId", String.valueOf(getPerAttPeriodKey(selectedPeriod.getId())));
            AttConfirmServiceHelper.instance().updateBtnAttConfirmVisible(this.getView());
            // The cached file id switches to the selected period's file, so later config and
            // confirm pages use it.
            this.getView().getPageCache().put("cache_attfile_boid", String.valueOf(selectedPeriod.getAttFileBid()));
        } else if ("customaudit".equals(key) && "clickAudit".equals(eventName)) {
            // 跳转申请单据
            toApplyPage(cea);
        } else if ("customcalendar".equals(key) && "abnormalDeal".equals(eventName)) {
            // 异常处理
            AbnormalDealModel abnormalDealModel = SerializationUtils.fromJsonString(cea.getEventArgs(), AbnormalDealModel.class);
            // The abnormality's method id maps to an apply form id, and that form id maps to a
            // bill type. The apply is always for oneself.
            String formId = AbnormalDealMethodModel.APPLY_ID_MAP.get(abnormalDealModel.getMethodId());
            WTCBillType billType = BillCommonService.getInstance().BILL_TYPE_MAP.get(formId);
            BeforeShowApplyPageEvent beforeShowApplyPageEvent = new BeforeShowApplyPageEvent(billType, WTCApplyType.SELF, new MobileBillShowParameter());
            WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class,
                    "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
            proxy.invokeReplace((plugin) -> {
                plugin.beforeShowApplyPage(beforeShowApplyPageEvent);
            });
            FormShowParameter formShowParameter = beforeShowApplyPageEvent.getFormShowParameter();
            if (BillCommonService.getInstance().hasFormId(beforeShowApplyPageEvent)) {
                this.getView().showForm(formShowParameter);
                return;
            }
            Map<String, Object> customParams = new HashMap<>();
            customParams.put("isAbnormal", true);
            // Only the "1050_S" method receives the serialized abnormality detail and a caption.
            // Formatting with an empty argument fills the %s placeholder with nothing.
            if (StringUtils.equals(abnormalDealModel.getMethodId(), "1050_S")) {
                customParams.put("abnormalDetail", SerializationUtils.serializeToBase64(abnormalDealModel));
                String billCaption = String.format(Locale.ROOT,  ResManager.loadKDString("%s补签申请","MobileHomePageFormPlugin_1","wtc-wtss-formplugin"),"");
                customParams.put("billcaption", billCaption);
            }
            customParams.put("sourceApp", "myTime");
            // Unlike the chooser callback, the container is opened under the home page's own app
            // id.
            BillContainerService.getInstance().openContainer(this.getView().getFormShowParameter().getAppId(), customParams, formId, this.getView());

        }else  if("customcalendar".equals(key) && "attConfirm".equals(eventName)){
            // Parses the arguments with fastjson. When an attConfirmId is present, it and
            // confirmDate are cached and the "attconf" operation is invoked; on success
            // afterDoOperation calls showAttConfirmPage, which reads them back.
            JSONObject jsonEventArgs = JSONObject.parseObject(cea.getEventArgs());
            Object jsonAttConfirmId = jsonEventArgs.get("attConfirmId");
            if(jsonAttConfirmId != null){
                this.getPageCache().put("attConfirmId", String.valueOf(jsonAttConfirmId));
                this.getPageCache().put("confirmDate", String.valueOf(jsonEventArgs.get("confirmDate")));
                this.getView().invokeOperation("attconf");
            }
        }
    }

    /**
     * 跳转方案配置页面
     */
    private void toConfigPage() {
        IFormView view = this.getView();
        String fromTeamStr = this.getPageCache().get("cache_isfromteam");
        if (StringUtils.equals("1", fromTeamStr)) {
            this.getView().showMessage(ResManager.loadKDString("仅可查看员工考勤数据，暂不支持所选操作。", "MobileHomePageFormPlugin_4", "wtc-wtss-formplugin"));
            return;
        }
        if (view.getPageCache().get("cache_id_source") == null) {
            this.getView().showMessage(ResManager.loadKDString("未查到有效期间汇总组合。","MobileHomePageFormPlugin_0","wtc-wtss-formplugin"),"kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        // Closing this page raises "close_wtss_mobileconfig", which makes closedCallBack rebuild
        // the period statistics.
        showParameter.setCloseCallBack(new CloseCallBack(this, "close_wtss_mobileconfig"));
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtss_mobileconfig");
        Map<String, Object> configParams = new HashMap<>(2);
        String periodId = this.getView().getPageCache().get("cache_id_period");
        Long boid = Long.parseLong(this.getView().getPageCache().get("cache_id_boid"));
        // statisticDate is read only for the log line; it is not passed to the config page.
        String statisticDate = this.getView().getPageCache().get("cache_statistic_date");
        logger.info("mobilehome to wtss_mobileconfig periodid:{} boid:{} statisticDate:{}", periodId, boid, statisticDate);
        configParams.put("periodId", periodId);
        configParams.put("boid", boid);
        configParams.put("cache_attfile_boid",this.getView().getPageCache().get("cache_attfile_boid"));
        // 标记是首页配置，不是团队考勤
        configParams.put("teamStaType", "2");
        showParameter.setCustomParams(configParams);
        view.showForm(showParameter);
    }

    /**
     * 跳转定额配置页面
     */
    private void toQTConfigPage() {
        IFormView view = this.getView();
        String fromTeamStr = this.getPageCache().get("cache_isfromteam");
        if (StringUtils.equals("1", fromTeamStr)) {
            this.getView().showMessage(ResManager.loadKDString("仅可查看员工考勤数据，暂不支持所选操作。", "MobileHomePageFormPlugin_4", "wtc-wtss-formplugin"));
            return;
        }
        if (view.getPageCache().get("quotaconfig.id") == null) {
            this.getView().showMessage(ResManager.loadKDString("未查到有效定额项目组合。","MobileHomePageFormPlugin_0","wtc-wtss-formplugin"),"kdfont kdfont-Toast-jinggao", MessageTypes.ImageWithText_m, null);
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setCloseCallBack(new CloseCallBack(this,"qtsetting"));
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtss_mobileconfig");
        Map<String, Object> configParams = new HashMap<>(2);
        String quotaConfigId = view.getPageCache().get("quotaconfig.id");
        Long boid = Long.parseLong(this.getView().getPageCache().get("cache_id_boid"));
        logger.info("mobilehome to wtss_mobileconfig quotaConfigId:{} boid:{} ", quotaConfigId, boid);
        configParams.put("quotaConfigId", quotaConfigId);
        configParams.put("boid", boid);
        configParams.put("teamStaType", "3");
        showParameter.setCustomParams(configParams);
        view.showForm(showParameter);
    }

    /**
     * 跳转申请页面
     */
    private void toApplyPage(CustomEventArgs args) {
        String isFromTeam = this.getPageCache().get("cache_isfromteam");
        // 从团队报表过来的只能查看不能操作
        if (StringUtils.equals("1", isFromTeam)) {
            this.getView().showMessage(ResManager.loadKDString("仅可查看员工考勤数据，暂不支持所选操作。", "MobileHomePageFormPlugin_4", "wtc-wtss-formplugin"));
            return;
        }

        // 2秒内重复点击不处理
        String timeStamp = this.getPageCache().get("cacheTimestamp");
        if (!StringUtils.isEmpty(timeStamp)) {
            // For example, last accepted click at 10000 ms and new click at 11500 ms: 1500 < 2000,
            // so it is ignored. Ignored clicks do not update the stamp, so the window counts from
            // the last accepted click.
            long lastTimeStamp = Long.parseLong(timeStamp);
            if ((System.currentTimeMillis() - lastTimeStamp) < 2000) {
                return;
            }
        }
        // The stamp is stored before the arguments are checked, so even a click with empty
        // arguments starts a new two-second window.
        this.getPageCache().put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
        if (!StringUtils.isEmpty(args.getEventArgs())) {
            String formId = MobileHomePageServiceHelper.getApplyFormId(args.getEventArgs(), true);
            WTCBillType billType = BillCommonService.getInstance().BILL_TYPE_MAP.get(formId);
            BeforeChooseApplyTypeEvent beforeChooseApplyTypeEvent = new BeforeChooseApplyTypeEvent(billType);
            WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class,
                "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
            proxy.invokeReplace((plugin) -> {
                plugin.beforeChooseApplyType(beforeChooseApplyTypeEvent);
            });
            boolean showApplyTypes;
            // A non-null choice from an extension wins. Otherwise the bill's ability to be applied
            // for others decides.
            Boolean showChoices = beforeChooseApplyTypeEvent.getShowChoices();
            if(showChoices != null){
                showApplyTypes  = showChoices;
            }else{
                // 扩展未指定时，按单据是否可为他人申请决定
                showApplyTypes = MobileHomePageServiceHelper.canApplyOther(args.getEventArgs());
            }
            // The modal chooser returns through the "close_apply_choose" callback, which opens the
            // chosen bill.
            if (showApplyTypes) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCloseCallBack(new CloseCallBack(this, "close_apply_choose"));
                showParameter.setFormId("wtss_applychoose_m");
                showParameter.setCustomParam("custom_apply_form", args.getEventArgs());
                this.getView().showForm(showParameter);
            } else {
                // Self-apply path: extensions may still replace the page, otherwise the bill
                // container opens under the home page's app id.
                BeforeShowApplyPageEvent beforeShowApplyPageEvent = new BeforeShowApplyPageEvent(billType, WTCApplyType.SELF,
                    new MobileBillShowParameter());
                WTCPluginProxy<BillReplaceExtPlugin> beforeShowApplyPageProxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class,
                    "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
                beforeShowApplyPageProxy.invokeReplace((plugin) -> {
                    plugin.beforeShowApplyPage(beforeShowApplyPageEvent);
                });
                FormShowParameter formShowParameter = beforeShowApplyPageEvent.getFormShowParameter();
                if(BillCommonService.getInstance().hasFormId(beforeShowApplyPageEvent)){
                    this.getView().showForm(formShowParameter);
                    return;
                }
                Map<String, Object> customParams = new HashMap<>(1);
                customParams.put("isAbnormal", false);
                customParams.put("sourceApp", "myTime");
                BillContainerService.getInstance().openContainer(this.getView().getFormShowParameter().getAppId(),customParams,formId,this.getView());
            }
        }
    }
    /**
     * 设置统计控件数据
     */
    private void initStatistic(String personAttPeriodId, Long mobileSchemeId, Long attFileBid) {
        Long userId = Long.parseLong(this.getView().getPageCache().get("cache_id_userid"));
        logger.info("mobilehome initStatistic query begin...");
        Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryInfo(userId, "A", personAttPeriodId, mobileSchemeId, 1, attFileBid);
        logger.info("mobilehome initStatistic query end...");
        List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
        Object sourceObj = summaryConfig.get("sourceId");
        // The source id is cached only when returned. Otherwise the previous value is kept, which
        // toConfigPage checks.
        if (sourceObj!=null) {
            this.getView().getPageCache().put("cache_id_source", SerializationUtils.toJsonString(sourceObj));
        }
        this.getView().getPageCache().put("cache_id_statistic", SerializationUtils.toJsonString(showSummary));
        logger.info("mobilehome showSummary size: {}", showSummary.size());
        statisticShowTop(showSummary,false);

    }
    /**
     * 定额统计，默认显示定额统计指标列表中前3个值，如果定额统计指标大于3个，可以展开看所有的。
     */
    private void initQTStatistic(Long quotaConfigId, Date date){
        Long userId = Long.parseLong(this.getView().getPageCache().get("cache_id_userid"));
        //校验是否有考勤档案，若没有考勤档案需要提示
        Long employeeId = Long.parseLong(this.getView().getPageCache().get("cache_id_employeeid"));
        Map<Long, Tuple<Date, Date>> attFileMap =
                HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId, WTCDateUtils.getBeginDayOfYear(date), WTCDateUtils.getEndDayOfYear(date));
        // With no active file in the year, an error notification is shown, but processing goes on
        // with an empty file list.
        if (WTCMaps.isEmpty(attFileMap)) {
            this.getView().showErrorNotification(ResManager.loadKDString("已选日期范围内无正常考勤的考勤档案。","MobileHomePageFormPlugin_11","wtc-wtss-formplugin"));
        }
        logger.info("mobilehome initQTStatistic query begin...");
        Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryQT(userId, "A", quotaConfigId,1);
        logger.info("mobilehome initQTStatistic query end...");
        List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
        Object sourceObj = summaryConfig.get("sourceId");
        if (sourceObj!=null) {
            this.getView().getPageCache().put("cache_id_source", SerializationUtils.toJsonString(sourceObj));
        }
        // This first cached list has no values yet; the same key is overwritten at the end once
        // values are filled in.
        this.getView().getPageCache().put("cache_id_statistic_qt", SerializationUtils.toJsonString(showSummary));
        logger.info("mobilehome showSummary.size: {}", showSummary.size());
        // Maps each statistic's source id to a copy of its item ids. When two entries share a
        // source id, the later entry's list is kept.
        Map<Long, List<Long>>  indexIdAndAttItemIdListMap= showSummary.stream().collect(Collectors.toMap(SummaryConfDetail::getSourceId,
                detail -> new ArrayList<>(detail.getAttItems()), (k1, k2) -> k2));

        // The query object serves as both input and output: queryByQuotaIndexQueryDto fills its
        // value map and detail-id map, which are read back below.
        QuotaIndexQueryDto dto=new QuotaIndexQueryDto();
        dto.setQueryByFileBoId(true);
        dto.setPersonFileBoIdList(new ArrayList<>(attFileMap.keySet()));
        dto.setEndDate(WTCDateUtils.getEndDayOfYear(date));
        dto.setStartDate(WTCDateUtils.getBeginDayOfYear(date));
        dto.setIndexIdAndAttItemIdListMap(indexIdAndAttItemIdListMap);
        QTLineDetailOuterService.queryByQuotaIndexQueryDto(dto);
        Map<Long, BigDecimal> indexIdAndValueMap =  dto.getIndexIdAndValueMap();
        Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap =  dto.getIndexIdAndQuotaDetailIdListMap();
        for (SummaryConfDetail detail : showSummary) {
            long quotaSourceId = detail.getSourceId();
            BigDecimal value = indexIdAndValueMap.get(quotaSourceId);
            // Each total is rounded half up to two decimals, for example 3.456 becomes "3.46". A
            // source with no total shows "0".
            detail.setAttItemValue(value != null ? value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    : new BigDecimal(0).toPlainString());
            detail.setQuotaDetailList(indexIdAndQuotaDetailIdListMap.get(quotaSourceId));
        }
        // Rendering also caches per-slot source ids, values and detail ids for the quota panel
        // clicks.
        statisticShowTop(showSummary,true);
        this.getView().getPageCache().put("indexIdAndQuotaDetailIdListMap", JSON.toJSONString(indexIdAndQuotaDetailIdListMap));
        this.getView().getPageCache().put("cache_id_statistic_qt", SerializationUtils.toJsonString(showSummary));
    }

    /**
     * 初始化常见问题和审核
     */
    private void initAuditAndCommonProblem(Long boid) {
        MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().getSchemeForHome(boid,"A");
        if (mobileHomeConf == null) {
            logger.info("mobilehome initAuditAndCommonProblem mobileHomeConf is null");
            return;
        }
        List<MobileHomeConf.BillType> billTypes = mobileHomeConf.getBillTypes();

        // 初始化审核单据控件
        initAudit(billTypes);
        if (!mobileHomeConf.isShowProblem()) {
            logger.info("mobilehome initAuditAndCommonProblem isShowProblem false");
            this.getView().setVisible(false, "flexcommproblem");
            return;
        }
        String homeConf = SerializationUtils.toJsonString(mobileHomeConf);
        logger.info("mobilehome initAuditAndCommonProblem mobileHomeConf: {}", homeConf);
        this.getView().getPageCache().put("cache_id_config", homeConf);
        List<MobileHomeConf.CommProblem> problems = mobileHomeConf.getProblems();

        if (CollectionUtils.isEmpty(problems)) {
            return;
        }
        logger.info("mobilehome problems size: {}", problems.size());
        IDataModel model = this.getModel();
        // Row count is the smaller of the list size and 3. With five problems, three rows read
        // "1.…", "2.…" and "3.…", and the loop's index <= 2 bound matches the rows created.
        model.batchCreateNewEntryRow("problementity", Math.min(problems.size(), 3));
        for (int index = 0; index < problems.size() && index <= 2; index++) {
            model.setValue("problemtext", (index + 1) + "." + problems.get(index).getProblem(), index);
        }
    }

    /**
     * 展示指标，默认显示3个，如果大于3个有展开按钮
     */
    private void statisticShowTop(List<SummaryConfDetail> showSummary,boolean isQuota) {
        // More than three entries show only the first three plus the expand button. Three or
        // fewer are all shown, with neither expand nor collapse.
        if (showSummary.size() > 3) {
            // Collapsed state: the expand button shows, the collapse button hides, and the first
            // three slots are filled.
            this.getView().setVisible(true,isQuota ? "flexdropdownqt":"flexdropdown");
            this.getView().setVisible(false, isQuota ? "flexpollupqt":"flexpollup");
            this.getView().setVisible(true,isQuota ? MobileHomeConstants.STATISTIC_QT_ID[0]:MobileHomeConstants.STATISTIC_ID[0]);
            ((Label) this.getControl(isQuota ? MobileHomeConstants.LABEL_QT_ID[0]:MobileHomeConstants.LABEL_ID[0])).setText(showSummary.get(0).getName());
            ((Label) this.getControl(isQuota ? MobileHomeConstants.VALUE_QT_ID[0]:MobileHomeConstants.VALUE_ID[0])).setText(showSummary.get(0).getAttItemValue());
            this.getView().setVisible(true,isQuota ? MobileHomeConstants.STATISTIC_QT_ID[1]:MobileHomeConstants.STATISTIC_ID[1]);
            ((Label) this.getControl(isQuota ? MobileHomeConstants.LABEL_QT_ID[1]:MobileHomeConstants.LABEL_ID[1])).setText(showSummary.get(1).getName());
            ((Label) this.getControl(isQuota ? MobileHomeConstants.VALUE_QT_ID[1]:MobileHomeConstants.VALUE_ID[1])).setText(showSummary.get(1).getAttItemValue());
            this.getView().setVisible(true,isQuota ? MobileHomeConstants.STATISTIC_QT_ID[2]:MobileHomeConstants.STATISTIC_ID[2]);
            ((Label) this.getControl(isQuota ? MobileHomeConstants.LABEL_QT_ID[2]:MobileHomeConstants.LABEL_ID[2])).setText(showSummary.get(2).getName());
            ((Label) this.getControl(isQuota ? MobileHomeConstants.VALUE_QT_ID[2]:MobileHomeConstants.VALUE_ID[2])).setText(showSummary.get(2).getAttItemValue());
            // Slots from index 3 up to the length of the period slot array are hidden.
            for (int index = 3; index < MobileHomeConstants.STATISTIC_ID.length; index++) {
                this.getView().setVisible(false,isQuota ? MobileHomeConstants.STATISTIC_QT_ID[index]:MobileHomeConstants.STATISTIC_ID[index]);
            }
            // The settings entry hides while collapsed with more than three items. setShowSummary
            // shows it again on expand.
            this.getView().setVisible(false, isQuota ? "flexstatisticsettingqt":"flexstatisticsetting");
            if(isQuota){
            // Caches source ids and detail ids for every quota item up to the display cap,
            // including those past the first three that stay hidden.
            this.cacheQuotaSourceAndQuotaDetailId(showSummary);
            }
        } else {
            this.getView().setVisible(false,isQuota ? "flexdropdownqt":"flexdropdown");
            this.getView().setVisible(false,isQuota ? "flexpollupqt":"flexpollup");
            setShowSummary(showSummary,isQuota);
            // For example, with two items, slots 2 onward are hidden after setShowSummary fills
            // slots 0 and 1.
            for (int index = showSummary.size(); index < MobileHomeConstants.STATISTIC_ID.length; index++) {
                this.getView().setVisible(false,isQuota ? MobileHomeConstants.STATISTIC_QT_ID[index]:MobileHomeConstants.STATISTIC_ID[index]);
            }
        }
    }
    /**
     * Each slot gets three cache entries: source id under the slot's panel key, shown value under
     * its value label key, and the detail id JSON under the source id string. The quota panel
     * click reads these back.
     */
    private void cacheQuotaSourceAndQuotaDetailId(List<SummaryConfDetail> showSummary) {
        IPageCache pageCache = this.getPageCache();
        for (int index = 0; index < Math.min(showSummary.size(),QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE); index++) {
            SummaryConfDetail detail = showSummary.get(index);
            pageCache.put(MobileHomeConstants.STATISTIC_QT_ID[index], detail.getSourceId()+"");
            pageCache.put(MobileHomeConstants.VALUE_QT_ID[index], detail.getAttItemValue());
            pageCache.put(detail.getSourceId()+"", JSON.toJSONString(detail.getQuotaDetailList()));
        }
    }

    /**
     * 展开假勤指标
     */
    private  void statisticAll(List<SummaryConfDetail> showSummary,boolean isQuota) {
        this.getView().setVisible(false, isQuota ? "flexdropdownqt":"flexdropdown");
        this.getView().setVisible(true,isQuota ? "flexpollupqt":"flexpollup");
        setShowSummary(showSummary,isQuota);
    }

    private void setShowSummary(List<SummaryConfDetail> showSummary,boolean isQuota) {
        // Both period and quota slots are capped by the quota maximum display size.
        for (int index = 0; index < Math.min(showSummary.size(),QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE); index++) {
            this.getView().setVisible(true,isQuota ? MobileHomeConstants.STATISTIC_QT_ID[index]:MobileHomeConstants.STATISTIC_ID[index]);
            ((Label) this.getControl(isQuota ? MobileHomeConstants.LABEL_QT_ID[index]:MobileHomeConstants.LABEL_ID[index])).setText(showSummary.get(index).getName());
            ((Label) this.getControl(isQuota ? MobileHomeConstants.VALUE_QT_ID[index]:MobileHomeConstants.VALUE_ID[index])).setText(showSummary.get(index).getAttItemValue());
        }
        if(isQuota){
        this.cacheQuotaSourceAndQuotaDetailId(showSummary);
        }
        // In team mode the settings entry stays hidden even when expanded.
        String isFromTeam = this.getPageCache().get("cache_isfromteam");
        // 团队考勤不展示设置
        if (StringUtils.equals("1", isFromTeam)) {
            return;
        }
        this.getView().setVisible(true,  isQuota ? "flexstatisticsettingqt":"flexstatisticsetting");

    }

    /**
     * 初始化假勤期间选择控件
     */
    private PeriodDetailModel initPeriod(List<PerAttPeriod> userAllPeriods, String queryDate) {
        if (CollectionUtils.isEmpty(userAllPeriods)) {
            logger.info("mobilehome userAllPeriods is null");
            return null;
        }
        Map<String, Long> perAttPeriodCacheMap = new HashMap<>(userAllPeriods.size());
        for (PerAttPeriod perAttPeriod : userAllPeriods) {
            perAttPeriodCacheMap.put(perAttPeriod.getId(), perAttPeriod.getPrimaryId());
        }
        this.getPageCache().put(PER_ATTPERIOD_CACHE_KEY, SerializationUtils.toJsonString(perAttPeriodCacheMap));
        CustomControl customcontrol = this.getView().getControl("customperiod");
        return mobileHomePageBusiness.periodDataInit(userAllPeriods, queryDate, customcontrol);
    }

    /**
     * Sends the calendar an "init" event with a fixed earliest month and the chosen day. The
     * calendar then asks for month data through a getDateData event.
     */
    private void initCalendar(PeriodDetailModel period, String chooseDay) {
        String currentDay = mobileHomePageBusiness.getEndDateValue(period);
        // 指定了日期时以指定日期为准
        if (!StringUtils.isEmpty(chooseDay)) {
            currentDay = chooseDay;
        }
        logger.info("mobilehome currentDay : {}", currentDay);
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        Map<String, Object> data = new HashMap<>(16);
        CalendarInitModel calendarInitModel = new CalendarInitModel();
        calendarInitModel.setEarliestMonth("2015-01");
        calendarInitModel.setChooseDay(currentDay);
        data.put("event", "init");
        data.put("args", calendarInitModel);
        customcontrol.setData(data);
    }

    /**
     * 给头部控件赋值
     */
    private void initHeaderInfoAssignment(Long attfileBoid) {
        Label labName = this.getView().getControl("labname");
        Label labNumber = this.getView().getControl("labnumber");
        Label labPostAndOrg = this.getView().getControl("labpostandorg");
        Image imgHead = this.getView().getControl("imahead");
        mobileHomePageBusiness.setPersonLabInfo(attfileBoid, labName, labNumber, labPostAndOrg, imgHead);
    }

    /**
     * 初始化日历数据
     */
    private void initCalendarState(Long boid, Long employeeId, CalendarGetDataModel queryDateModel) {
        Long userId = Long.parseLong(this.getView().getPageCache().get("cache_id_userid"));
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        Map<String, Object> data = new HashMap<>(16);
        Set<Long> abnormalConfig = SchemaServiceHelper.getInstance().getAbnormalConfig(boid,"A");
        // The first seven characters of the chosen day give the yyyy-MM month used for the month's
        // first and last day.
        String yearMonth = StringUtils.substring(queryDateModel.getChooseDay(), 0, 7);
        // 获取当月第一天和最后一天
        Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(yearMonth);
        Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(yearMonth);
        Map<Long, Tuple<Date, Date>> tupleMap = HomePageServiceHelper.getInstance().
                getAttFileMapWithEmployeeId(employeeId, beginDayOfMonth, lastDayOfMonth);
        logger.info("mobilehome initCalendarState queryScheduleInfoByAttFileBoId begin... abnormalConfig:{},tupleMap:{}",
                abnormalConfig, tupleMap);
        // 按日期，加载排班和假勤项的数据
        Map<String, Map<String, Object>> scheduleInfo = HomePageServiceHelper.getInstance().
                queryScheduleInfoByMultiBo(userId, tupleMap, queryDateModel.getChooseDay(), abnormalConfig);
        logger.info("mobilehome initCalendarState queryScheduleInfoByAttFileBoId end...");
        logger.info("mobilehome initCalendarState getPeriodAttItemsByScheme begin...");
        // Attendance items cover the range from the first to the last entry of the requested date
        // list, so the list must not be empty.
        Map<String, List<DailySource>> dailySourceData = SchemaServiceHelper.getInstance().
                getPeriodAttItems(boid,"A", userId, queryDateModel.getDateList().get(0),
                        queryDateModel.getDateList().get(queryDateModel.getDateList().size() - 1), tupleMap, 1);
        logger.info("mobilehome initCalendarState getPeriodAttItemsByScheme end...");
        String dailySourceDataStrings = "";
        // Daily items are cached for setAttRecordData only when present. Otherwise the older cache
        // entry stays while an empty string is passed below.
        if(!HRMapUtils.isEmpty(dailySourceData)){
            dailySourceDataStrings = SerializationUtils.serializeToBase64(dailySourceData);
            this.getView().getPageCache().put("cache_id_daily", dailySourceDataStrings);
            logger.info("mobilehome initCalendarState dailySourceData:{}",dailySourceData);
        }
        if (scheduleInfo != null) {
            logger.info("mobilehome initCalendarState scheduleInfo:{}", SerializationUtils.toJsonString(scheduleInfo));
        }
        List<DateStateModel> dateStateModels = HomePageServiceHelper.getInstance().
                getCalendarData(tupleMap, queryDateModel, scheduleInfo, dailySourceData);
        String dateStateStrings = "";
        if (!CollectionUtils.isEmpty(dateStateModels)) {
            dateStateStrings = SerializationUtils.serializeToBase64(dateStateModels);
            this.getView().getPageCache().put("cache_id_date_state", dateStateStrings);
        }
        String isFromTeam = this.getView().getPageCache().get("cache_isfromteam");
        //添加考勤记录
        List<AttRecordModel> attRecordModel = HomePageServiceHelper.getInstance().
                getSignCardDetailWithEmployeeId(employeeId, boid, queryDateModel.getChooseDay(), isFromTeam, dateStateStrings, true, dailySourceDataStrings);
        DateDataModel dateDataModel = new DateDataModel();
        dateDataModel.setDateList(dateStateModels);
        dateDataModel.setAttRecord(attRecordModel);
        data.put("event", "dateData");
        data.put("args", dateDataModel);
        // Adds attendance confirmation data for the chosen day to the payload.
        HomePageServiceHelper.getInstance().setAttConfirmByDate(data,employeeId,WTCDateUtils.str2Date(queryDateModel.getChooseDay(),"yyyy-MM-dd"));
        // 设置公共业务数据
        HomePageServiceHelper.getInstance().setData(data, attRecordModel, queryDateModel.getChooseDay(), employeeId);
        // When a calendar extension exists, the payload is turned into a plain map through a JSON
        // round trip, tagged with attPersonId, and possibly altered by the plugin. That map is
        // sent instead of the original.
        WTCPluginProxy<WTCCustomControlExtPlugin> workCalendarExtPlugin = WTCPluginProxyFactory.create(null,
            WTCCustomControlExtPlugin.class,
            "kd.sdk.wtc.wtss.business.homepage.WorkCalendarCustomExt", null);
        if (workCalendarExtPlugin.hasPlugin()){
            JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(data));
            Map<String, Object> request = WTCMaps.JsonToMap(jsonObject);
            request.put("attPersonId", userId);
            workCalendarExtPlugin.invokeReplace((plugin) -> {
                plugin.setCustomData(getView().getPageId(),"dateData", request);
                if (logger.isDebugEnabled()) {
                    logger.debug("WorkCalendarCustomExt.class:{},eventName:{}", plugin.getClass().getName(), "dateData");
                }
            });
            customcontrol.setData(request);
        }  else {
            customcontrol.setData(data);
        }
        logger.info("mobilehome initCalendarState dateDataModel:{}", SerializationUtils.toJsonString(dateDataModel));
    }

    /**
     * Reloads only the sign records for one day, reusing the daily items and date states cached by
     * the last initCalendarState. Records with no date are dropped and the rest sorted by date
     * ascending.
     */
    private void setAttRecordData(Long employeeId, String date) {
        CustomControl customcontrol = this.getView().getControl("customcalendar");
        Map<String, Object> data = new HashMap<>(16);
        Long boid = Long.parseLong(this.getView().getPageCache().get("cache_id_boid"));
        String isFromTeam = this.getView().getPageCache().get("cache_isfromteam");
        String dailySourceStr = this.getView().getPageCache().get("cache_id_daily");
        String dateState = this.getView().getPageCache().get("cache_id_date_state");
        //添加考勤记录
        List<AttRecordModel> attRecordModel = HomePageServiceHelper.getInstance().
                getSignCardDetailWithEmployeeId(employeeId, boid, date, isFromTeam, dateState, true, dailySourceStr);
        attRecordModel =  attRecordModel.stream().filter(model ->  model.getDate()!=null).collect(Collectors.toList());
        attRecordModel.sort(Comparator.comparing(AttRecordModel::getDate));
        logger.info("mobilehome attRecord:{}", SerializationUtils.toJsonString(attRecordModel));
        data.put("event", "attRecord");
        data.put("attRecord", attRecordModel);
        HomePageServiceHelper.getInstance().setAttConfirmByDate(data,employeeId,WTCDateUtils.str2Date(date,"yyyy-MM-dd"));
        HomePageServiceHelper.getInstance().setData(data,attRecordModel,date,employeeId);
        customcontrol.setData(data);
    }

    /**
     * Sends the configured bill types to the audit control; its clicks come back as "clickAudit"
     * events.
     */
    private void initAudit(List<MobileHomeConf.BillType> billTypes) {
        CustomControl customcontrol = this.getView().getControl("customaudit");
        Map<String, Object> data = new HashMap<>(16);
        data.put("billTypes", billTypes);
        customcontrol.setData(data);
    }

    /**
     * Hides all statistic slots and expand and collapse buttons and shows the normal panel. Later
     * steps turn on only what their data supports.
     */
    private void initControlState() {
        this.getView().setVisible(false, "flexdropdown");
        this.getView().setVisible(false, "flexpollup");
        this.getView().setVisible(false, "flexpollupqt");
        this.getView().setVisible(false, "flexpollupqt");
        this.getView().setVisible(false, MobileHomeConstants.STATISTIC_ID);
        this.getView().setVisible(false, MobileHomeConstants.STATISTIC_QT_ID);
        this.getView().setVisible(true, "flexnormal");
        this.getView().setVisible(false, "flexnoauthor");
    }

    /**
     * 跳转到个人信息确认页面
     */
    private void toPrivacy(Map<String, Object> map) {
        Map<String, Object> customs = new HashMap<>(16);
        customs.put("content", map.get("content"));
        customs.put("name", map.get("name"));
        customs.put("id", map.get("id"));
        PrivacyHelper.showMobileForm(this.getView(), "wtss_privacymob", ShowType.ReplaceHomePage, customs);
    }

    /**
     * Without a period, the period selector, both statistic areas, the quota date and their
     * buttons are hidden, and the no-data panel is shown.
     */
    private void initControlsByAttPeriod(boolean hasPeriod) {
        if (hasPeriod) {
            this.getView().setVisible(false, "nodatapanel");
        } else {
            this.getView().setVisible(false, "customperiod");
            this.getView().setVisible(false, "flexpanelap");
            this.getView().setVisible(false, "flexdropdown");
            this.getView().setVisible(false, "flexpollup");
            this.getView().setVisible(false, "qtdate");
            this.getView().setVisible(false, "flexpanelapqt");
            this.getView().setVisible(false, "flexdropdownqt");
            this.getView().setVisible(false, "flexpollupqt");
            this.getView().setVisible(true, "nodatapanel");
        }
    }

    /**
     * A scheme id of 0, or a scheme with no home config, shows the no-authority panel with a "no
     * scheme" message. It returns false so beforeBindData stops.
     */
    private boolean checkScheme(Long schemeId) {
        boolean hasScheme = true;
        if (schemeId == 0) {
            hasScheme = false;
        } else {
            MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().getSchemeForHome(schemeId,"A");
            if (mobileHomeConf == null) {
                hasScheme = false;
            }
        }
        if (!hasScheme) {
            Label label1 = this.getView().getControl("labelap12");
            Label label2 = this.getView().getControl("labelap1");
            label1.setText(ResManager.loadKDString("您未关联假勤自助方案，","MobileHomePageFormPlugin_9","wtc-wtss-formplugin"));
            label2.setText(ResManager.loadKDString("请联系管理员。","MobileHomePageFormPlugin_10","wtc-wtss-formplugin"));
            this.getView().setVisible(false, "flexnormal");
            this.getView().setVisible(true, "flexnoauthor");
        }
        return hasScheme;
    }

    /**
     * Opens the cached confirmation record. A sent record with effective data opens the confirm
     * list focused on it; any other state opens its confirm bill read-only.
     */
    private void showAttConfirmPage() {
        Long attConfirmId;
        try {
            // A missing or non-numeric cached id makes Long.valueOf throw, which becomes a
            // business exception shown to the user.
            attConfirmId = Long.valueOf(this.getPageCache().get("attConfirmId"));
        }catch (Exception e){
            logger.warn("MobileHomePageFormPlugin.showAttConfirmPage.getAttConfirmIdError:{}", e.getMessage());
            throw new KDBizException(ResManager.loadKDString("获取考勤确认记录数据异常，请联系管理员处理。",
                    "PersonHomePCPlugin_6", "wtc-wtss-formplugin"));
        }
        if(attConfirmId == 0){
            return;
        }
        // 查询确认记录
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        queryParam.setIds(Collections.singleton(attConfirmId));
        // Includes records that are not in effect, so the record's current state can be read.
        queryParam
            .setQueryNotEffect(true);  // 需查询考勤确认记录当前待确认或已确认的状态
        List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance()
            .queryAttConfirmRecordModelList(queryParam);
        if (WTCCollections.isEmpty(recordModels)) {
            return;
        }
        AttConfirmRecordModel currentRecordModel = recordModels.get(0);
        AttConRecordStatusEnum status = currentRecordModel.getStatus();
        AttConfirmDataStatusEnum dataStatus = currentRecordModel.getDataStatus();
        // 确认记录状态为已发送且数据状态有效时，打开确认列表并定位当前记录
        if (AttConRecordStatusEnum.SEND.equals(status) && AttConfirmDataStatusEnum.EFFECT.equals(dataStatus)) {
            showAttConfirmListPage(currentRecordModel.getType(), String.valueOf(attConfirmId));
        } else {
            // 打开当前确认记录对应的确认单
            MobileBillShowParameter detailParameter = new MobileBillShowParameter();
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Floating);
            detailParameter.setOpenStyle(openStyle);
            detailParameter.setStatus(OperationStatus.VIEW);
            detailParameter.setParentPageId(this.getView().getPageId());
            detailParameter.setFormId("wtss_attconfmob");
            detailParameter.setCloseCallBack(new CloseCallBack(this, "attconf"));
            detailParameter.getCustomParams().put("attConfirmId", this.getPageCache().get("attConfirmId"));
            // The confirm bill is found by its record id. When no bill exists, nothing opens.
            HRBaseServiceHelper confirmBillService = HRBaseServiceHelper.create("wtam_attconfirmbill");
            QFilter qFilter = new QFilter("attconrecord", "=", attConfirmId);
            DynamicObject confirmBillDy = confirmBillService.queryOne(qFilter.toArray());
            if (confirmBillDy != null) {
                detailParameter.setPkId(confirmBillDy.getLong("id"));
                this.getView().showForm(detailParameter);
            }
        }
    }

    /**
     * Returns the primary id cached for the period id, or 0 when the cache or the entry is absent.
     */
    private Long getPerAttPeriodKey(String attPeriodId) {
        Long attPeriodKey = 0L;
        String cache = this.getPageCache().get(PER_ATTPERIOD_CACHE_KEY);
        if (WTCStringUtils.isNotEmpty(cache)) {
            Map<String, Long> attPeriodKeyMap = SerializationUtils.fromJsonString(cache, Map.class);
            if (attPeriodKeyMap.get(attPeriodId) != null) {
                attPeriodKey = attPeriodKeyMap.get(attPeriodId);
            }
        }
        return attPeriodKey;
    }

    /**
     * True only when the id is non-null and appears in this user's cached period map. Unknown ids
     * from the period control are rejected this way.
     */
    private boolean isUserPeriod(String attPeriodId) {
        String cache = this.getPageCache().get(PER_ATTPERIOD_CACHE_KEY);
        if (attPeriodId == null || WTCStringUtils.isEmpty(cache)) {
            return false;
        }
        Map<String, Long> attPeriodKeyMap = SerializationUtils.fromJsonString(cache, Map.class);
        return attPeriodKeyMap != null && attPeriodKeyMap.containsKey(attPeriodId);
    }

    /**
     * Hides the unconfirmed banner when the app grants no confirmation right or nothing is
     * pending. Otherwise it writes the pending count into the label and refreshes the banner.
     */
    private void showAttConfirmNotify() {
        if (!AttConfirmFormHelper.getInstance().hasAttConfirmRight(this.getView().getFormShowParameter().getAppId(), true)) {
            this.getView().setVisible(false, "unconfirmflex");
            return;
        }

        List<AttConfirmRecordModel> unConfirmRecordModels = AttConfirmFormHelper.getInstance()
                .queryNeedConfirmList(Long.parseLong(this.getPageCache().get("cache_id_employeeid")), null, false, 0L);
        if (WTCCollections.isEmpty(unConfirmRecordModels)) {
            this.getView().setVisible(false, "unconfirmflex");
            return;
        }
        int unConfirmSize = unConfirmRecordModels.size();
        Label unConfirmSizeLabel = this.getControl("unconfirmsize");
        unConfirmSizeLabel.setText(unConfirmSize + "");
        this.getView().updateView("unconfirmflex");
    }

    /**
     * Opens the confirm list for the cached file and employee. Type and record id are added only
     * when given, and closing raises "attconf" to refresh the banner.
     */
    private void showAttConfirmListPage(AttConRecordTypeEnum type, String attConfirmId) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("wtss_attconfirmlist");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);  // Floating为全屏浮屏
        showParameter.setCustomParam("cache_attfile_boid", this.getPageCache().get("cache_attfile_boid"));
        showParameter.setCustomParam("cache_id_employeeid", this.getPageCache().get("cache_id_employeeid"));
        if (type != null) {
            showParameter.setCustomParam("confirmtype", type.getCode());  // 确认记录的类型
        }
        if (attConfirmId != null) {
            showParameter.setCustomParam("currentrecordid", attConfirmId);  // 指定的考勤确认id
        }
        showParameter.setCloseCallBack(new CloseCallBack(this, "attconf"));  // 关闭监听器
        this.getView().showForm(showParameter);
    }

}
