/*
 * Shows the current user's bills as a paged mobile card list, with a filter dialog, a search box,
 * pull-to-refresh and tap-to-open detail pages. All of the state lives in the page cache: status,
 * time range, bill type, org, search text, the accumulated bill list and a click timestamp.
 * Filter, search, property changes and the detail container write those keys and then ask the view
 * to refresh. Binding then resolves the bill type, queries one page through getBillData and
 * appends it to the cached list. A row tap later reads that cached list by its global row index to
 * open the bill's detail page.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.list.MobileSearch;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowDetailPageEvent;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.servicehelper.mobile.MobileBillPageBusiness;
import kd.wtc.wtss.common.constants.MobileBillConstants;
import kd.wtc.wtss.common.constants.MobileConfConstants;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

/**
 * Each implemented listener interface is registered in registerListener or initialize, so the
 * callbacks below only fire for the search box and the "entryentity" card entry.
 */
public class MobileBillFormPlugin extends AbstractMobFormPlugin implements RowClickEventListener, PullRefreshListener, EntryGridBindDataListener, MobileSearchTextChangeListener {

    private static final Log logger = LogFactory.getLog(MobileBillFormPlugin.class);
    /**
     * A single service instance shared by every method here for rights checks, bill queries,
     * counts and building row entities.
     */
    private final MobileBillPageBusiness mobileBillPageBusiness = MobileBillPageBusiness.getInstance();

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The form is cancelled before it opens when the app id in the show parameter has no view
        // right, and the user sees the no-right message.
        if (!mobileBillPageBusiness.hasViewRight(args.getFormShowParameter().getAppId())) {
            args.setCancel(true);
            args.setCancelMessage(MobileBillConstants.NO_VIEW_RIGHT.loadKDString());
        }
    }

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        addClickListeners("flextofilter");
        //搜索
        MobileSearch mobileSearch = this.getView().getControl("mobilesearchap");
        // Text changes arrive in click(MobileSearchTextChangeEvent) below, which stores the search
        // text for getBillData.
        mobileSearch.addMobileSearchTextChangeListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The same card entry supplies row taps, pull-to-refresh and paged data binding;
        // custEntryGridBindData builds its rows.
        CardEntry cardEntry = this.getView().getControl("entryentity");
        //行点击事件监听
        cardEntry.addRowClickListener(this);
        //下拉刷新
        cardEntry.addPullRefreshlisteners(this);
        //行数据监听
        cardEntry.addDataBindListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The no-data panel starts hidden on every bind and is shown again by
        // custEntryGridBindData only when the loaded page is empty.
        this.getView().setVisible(false, "flexnodata");
        String billStatus = this.getPageCache().get("cacheBillStatus");
        String timeRange = this.getPageCache().get("cacheTimeRange");
        String billType = this.getPageCache().get("cacheBillType");
        // Restores the combo values from the cache, so choices made earlier survive a refresh.
        initControls(billStatus, timeRange, billType);
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent entryGridBindDataEvent) {
        EntryGridBindDataListener.super.entryGridBindData(entryGridBindDataEvent);
        custEntryGridBindData(entryGridBindDataEvent);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        if (StringUtils.equals(controlKey, "flextofilter")) {
            String timeStamp = this.getPageCache().get("cacheTimestamp");
            // Taps within 2000 ms of the last recorded tap are ignored, for example cached 10000
            // and now 11500 gives 1500 < 2000. The timestamp is shared with entryRowClick, so a
            // row tap also blocks the filter for two seconds.
            if (!StringUtils.isEmpty(timeStamp) && (System.currentTimeMillis() - Long.parseLong(timeStamp) < 2000L)) {
                return;
            }
            this.getPageCache().put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
            // 手机动态列表筛选
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);// 设置弹出模式
            // The action id "close_filter_choose" is what closedCallBack matches to read the
            // chosen filter values.
            showParameter.setCloseCallBack(new CloseCallBack(this, "close_filter_choose"));
            showParameter.setFormId("wtss_conditionfilter_m");
            setFilterData(showParameter);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Stores the search text where getBillData reads it, then refreshes so the list is queried
     * again with that text.
     */
    public void click(MobileSearchTextChangeEvent mobileSearchTextChangeEvent) {
        MobileSearch search = (MobileSearch) mobileSearchTextChangeEvent.getSource();
        String searchText = search.getText();
        this.getPageCache().put("cacheSearchContent", searchText);
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only a non-null result is applied, so closing the filter without returning data keeps
        // the old cached filter.
        if ("close_filter_choose".equals(closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() != null) {
            Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
            String billStatus = returnData.get("cacheBillStatus");
            String timeRange = returnData.get("cacheTimeRange");
            String billType = returnData.get("cacheBillType");
            String orgId = returnData.get("cacheBillOrg");
            this.getPageCache().put("cacheBillStatus", billStatus);
            this.getPageCache().put("cacheTimeRange", timeRange);
            this.getPageCache().put("cacheBillType", billType);
            this.getPageCache().put("cacheBillOrg", orgId);
            HashMap<String, Object> fieldMap = new HashMap<>(16);
            // Recolors the filter label and icon with the same font color once a filter result has
            // been applied.
            fieldMap.put("fc", "#276FF5");
            this.getView().updateControlMetadata("labelfilter", fieldMap);
            this.getView().updateControlMetadata("vectorfilter", fieldMap);
            this.getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("actionid_billcontainer", closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 自定义处理分页数据
     */
    private void custEntryGridBindData(EntryGridBindDataEvent entryGridBindDataEvent) {
        EntryGrid grid = this.getView().getControl("entryentity");
        AbstractGrid.GridState entryState = grid.getEntryState();
        String billType = this.getPageCache().get("cacheBillType");
        if (StringUtils.isEmpty(billType)) {
            billType = this.getView().getFormShowParameter().getCustomParam("billtype");
        }
        if (StringUtils.isEmpty(billType)) {
            Map<String, Boolean> formRights = this.mobileBillPageBusiness.getFormRights(this.getView().getFormShowParameter().getAppId());
            Map<String, Boolean> billTypeRights = this.mobileBillPageBusiness.getBillTypeRights(formRights);
            //获得本次进入的单据类型billType
            billType = findFirstNotEmptyBillType(billTypeRights, entryState);
            if (StringUtils.isEmpty(billType)) {
                billType = this.mobileBillPageBusiness.getDefaultBillType(billTypeRights);
            }
            if (StringUtils.isEmpty(billType)) {
                this.getView().showErrorNotification(MobileBillConstants.NO_VIEW_RIGHT.loadKDString());
                return;
            }
        }
        this.getPageCache().put("cacheBillType", billType);

        //自定义查询 再封装查询的数据
        Map<String, Object> auditBillModelsMap = getBillData(billType, entryState.getCurrentPageIndex() - 1,
                entryState.getPageRows(), false);
        List<AuditBillModel> auditBillModels = (List<AuditBillModel>) auditBillModelsMap.get("data");
        // "total" is the overall count across all pages, and it drives the page count and the row
        // count below.
        int totalCount = (int) auditBillModelsMap.get("total");

        // Page 1 replaces the cached list and later pages append to it. The cached list therefore
        // lines up with global row indexes, which entryRowClick relies on when it indexes by the
        // tapped row.
        if (entryState.getCurrentPageIndex() < 2) {
            //首页 数据放入pagecache
            this.getPageCache().put("cacheBillListData", SerializationUtils.serializeToBase64(auditBillModels));
        } else {
            //后续 先获取原有数据 再追加
            String billDatas = this.getPageCache().get("cacheBillListData");
            List<AuditBillModel> auditBillModelsCache =
                    (List<AuditBillModel>) SerializationUtils.deSerializeFromBase64(billDatas);
            auditBillModelsCache.addAll(auditBillModels);
            this.getPageCache().put("cacheBillListData", SerializationUtils.serializeToBase64(auditBillModelsCache));
        }
        // Only the current page is tested, so an empty later page also shows the no-data panel.
        if (CollectionUtils.isEmpty(auditBillModels)) {
            this.getView().setVisible(true, "flexnodata");
        } else {
            this.getView().setVisible(false, "flexnodata");
        }

        int startIndex = 0;
        int endIndex = 0;
        int rowCount = totalCount;
        int pageCount = 0;
        if (grid.isNeedPaged()) {
            // Ceiling division: 25 bills at 10 rows gives 2 + 1 = 3 pages. No bills gives 0, which
            // is raised to 1 below.
            pageCount = rowCount / entryState.getPageRows() + (rowCount % entryState.getPageRows() > 0 ? 1 : 0);
            if (pageCount == 0) {
                pageCount = 1;
            }
            // Clamps the page index into 1..pageCount before it is used to compute offsets.
            if (entryState.getCurrentPageIndex() < 1) {
                entryState.setCurrentPageIndex(1);
            } else if (entryState.getCurrentPageIndex() > pageCount) {
                entryState.setCurrentPageIndex(pageCount);
            }
            // Page 3 at 10 rows gives startIndex 20. endIndex is then min(30, 25) = 25, taking the
            // width from grid.getPageRow().
            startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
            endIndex = Math.min(startIndex + grid.getPageRow(), rowCount);
        } else {
            endIndex = rowCount;
        }
        List<RowDataEntity> objs = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        EntityType entityType = this.getModel().getDataEntityType().getAllEntities().get("entryentity");
        DynamicObject[] dataEntitys = this.mobileBillPageBusiness.getRowDynamicObjects(entityType, auditBillModels);
        if (dataEntitys != null && dataEntitys.length > 0) {
            // The query already returns only the current page, so entities are taken from index 0.
            // Each row is numbered from startIndex, which makes page 3's first row index 20.
            int range = Math.min(dataEntitys.length, endIndex - startIndex);
            for (int rowIndex = 0; rowIndex < range; rowIndex++) {
                objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
            }

            // Form rules are raised with the Initialized event only when the grid has rules, and
            // this happens before the bind values are read.
            if (grid.getRuleCount() > 0) {
                RuleContainer<FormRuleExecuteContext> ruleContainer = this.getView().getService(RuleContainer.class);
                ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType),
                        new FormRuleExecuteContext(this.getView()));
            }
            for (RowDataEntity obj : objs) {
                BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex());
                rows.add(grid.getRowBindValue(bindCtx));
            }
        }
        // The grid reads "rowcount", "rows", "pagecount" and "datacount" from the event data. Both
        // counts use the overall total.
        entryGridBindDataEvent.getData().put("rowcount", rowCount);
        entryGridBindDataEvent.getData().put("rows", rows);
        entryGridBindDataEvent.getData().put("pagecount", pageCount);
        entryGridBindDataEvent.getData().put("datacount", rowCount);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Nothing happens until at least one page has been bound and cached.
        String billDatas = this.getPageCache().get("cacheBillListData");
        if (!StringUtils.isEmpty(billDatas)) {
            String timeStamp = this.getPageCache().get("cacheTimestamp");
            if (!StringUtils.isEmpty(timeStamp) && (System.currentTimeMillis() - Long.parseLong(timeStamp) < 2000L)) {
                return;
            }
            this.getPageCache().put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
            List<AuditBillModel> auditBillModels = (List<AuditBillModel>) SerializationUtils.deSerializeFromBase64(billDatas);
            // The tapped row's global index selects the matching entry from the accumulated list
            // built across the loaded pages.
            AuditBillModel auditBillModel = auditBillModels.get(evt.getRow());
            if (auditBillModel != null) {
                // The detail form id depends on the bill type, the change flag and the apply type
                // together.
                String formId = AuditBillModel.getBillTypePage(auditBillModel.getBillType(), auditBillModel.isChange(),
                        auditBillModel.getApplyType());
                openBillDetailPage(formId, auditBillModel);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String key = propertyChangedArgs.getProperty().getName();
        // Takes the new value from the first change-set entry, or null when the change set is
        // empty.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).get().getNewValue() : null;
        // A null value leaves the cached key unchanged, but the refresh below still runs.
        if ("combobillstatus".equals(key)) {
            if (newValue != null) {
                this.getPageCache().put("cacheBillStatus", (String) newValue);
            }
        } else if ("combotimerange".equals(key)) {
            if (newValue != null) {
                this.getPageCache().put("cacheTimeRange", (String) newValue);
            }
        } else {
            if (newValue != null && "combobilltype".equals(key)) {
                this.getPageCache().put("cacheBillType", (String) newValue);
            }
        }
        // Every property change triggers a refresh, including properties other than the three
        // combos.
        this.getView().invokeOperation("refresh");
    }

    /**
     * 初始化
     */
    private void initControls(String billStatus, String timeRange, String billType) {
        if (StringUtils.isEmpty(billStatus)) {
            billStatus = ",H,";
        }
        if (StringUtils.isEmpty(billType)) {
            billType = MobileConfConstants.BillTypes.F.getType();
        }
        this.getModel().setValue("combobillstatus", billStatus);
        this.getModel().setValue("combotimerange", timeRange);
        this.getModel().setValue("combobilltype", billType);
    }

    /**
     * 打开单据详情页面
     */
    private void openBillDetailPage(String formId, AuditBillModel auditBillModel) {
        long pkid = auditBillModel.getId();
        // A missing form id or a zero primary key means there is nothing to open.
        if (StringUtils.isEmpty(formId) || pkid == 0L) {
            return;
        }
        final WTCBillType billType = BillCommonService.getInstance().BILL_TYPE_MAP_WTSS.get(auditBillModel.getBillType());
        final WTCApplyType applyType =
                auditBillModel.getApplyType() == 0 ? WTCApplyType.SELF : WTCApplyType.OTHER;
        BeforeShowDetailPageEvent beforeShowDetailPageEvent =
                new BeforeShowDetailPageEvent(billType, applyType, new MobileBillShowParameter());
        // Extension plugins may replace the show parameter in the event. When the service reports
        // a form id on it, that parameter gets the pk and is shown directly, skipping the
        // container below. The cast assumes it is still a BillShowParameter.
        WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class,
                "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
        proxy.invokeReplace(replacePlugin -> replacePlugin.beforeShowDetailPage(beforeShowDetailPageEvent));
        FormShowParameter formShowParameter = beforeShowDetailPageEvent.getFormShowParameter();
        if (BillCommonService.getInstance().hasFormId(beforeShowDetailPageEvent)) {
            ((BillShowParameter) formShowParameter).setPkId(pkid);
            this.getView().showForm(formShowParameter);
            return;
        }
        // Otherwise the bill opens through the container under the app id resolved for the form.
        // The custom parameters tell the detail page this is a non-workflow open from the bill
        // list.
        String billAppId = MobileCommonServiceHelper.getInstance().getBillAppId(formId, this.getView());
        logger.info("mobilehome.openBillDetailPage:formId={},pkid={},billAppId={}", formId, pkid, billAppId);
        Map<String, Object> customParams = new HashMap<>(20);
        customParams.put("billType", auditBillModel.getBillType());
        customParams.put("isChange", auditBillModel.isChange());
        customParams.put("billapplyType", auditBillModel.getApplyType());
        //默认为非流程打开
        customParams.put("flagWorkFlow", Boolean.FALSE);
        customParams.put("flagFromMyBill", Boolean.TRUE);
        customParams.put("sourceApp", "myTime");
        // The stored person id comes from the same getUserId call that getPersonId uses.
        customParams.put("personid_cache", BillUnifyService.getUserId(this.getView()));
        BillContainerService.getInstance().openContainer(billAppId, pkid,
                customParams, formId, this.getView(), this);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void pullRefesh(PullRefreshEvent pullRefreshEvent) {
        // Pulling down only reloads, and the current filter and search values stay in the cache.
        this.getView().invokeOperation("refresh");
    }

    /**
     * 找到第一个有数据的单据tab
     * @return String
     */
    private String findFirstNotEmptyBillType(Map<String, Boolean> billTypeRights, AbstractGrid.GridState entryState) {
        String billType = null;
        //本候选循环中按照：存在权限必定展示->同时按照有单据展示
        for (Map.Entry<String, Boolean> entry : billTypeRights.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            Map<String, Object> countMap = getBillData(entry.getKey(), entryState.getCurrentPageIndex() - 1,
                    entryState.getPageRows(), true);
            // The instanceof test also rejects a null or non-Integer count before it is unboxed.
            if (countMap.get("total") != null && countMap.get("total") instanceof Integer && (int) countMap.get(
                    "total") > 0) {
                billType = entry.getKey();
                break;
            }
        }
        return billType;
    }

    /**
     * 筛选数据
     * @return Map
     */
    private Map<String, Object> getBillData(String billType, int pageStart, int pageSize, boolean onlyCount) {
        String billStatus = this.getPageCache().get("cacheBillStatus");
        String timeRange = this.getPageCache().get("cacheTimeRange");
        List<String> auditStatusChoose = null;
        if (!StringUtils.isEmpty(billStatus)) {
            // When no status is cached, auditStatusChoose stays null for the query.
            auditStatusChoose = this.mobileBillPageBusiness.getAuditStatusChoose(billStatus);
        }
        if (StringUtils.isEmpty(timeRange)) {
            // A missing time range defaults to "3" and is written back, so the filter dialog and
            // later calls see the same value.
            timeRange = "3";
            this.getPageCache().put("cacheTimeRange", timeRange);
        }
        Date[] startAndEndDate = MobileBillPageBusiness.getStartAndEndDate(timeRange);
        String searchContent = this.getPageCache().get("cacheSearchContent");
        Long personId = this.getPersonId();
        Long userId = RequestContext.get().getCurrUserId();
        String cacheOrgId = this.getPageCache().get("cacheBillOrg");
        // A blank cached org gives a null org id for the query.
        Long orgId = StringUtils.isNotBlank(cacheOrgId) ? Long.valueOf(cacheOrgId) : null;
        if (onlyCount) {
            Integer billCount = this.mobileBillPageBusiness.countBills(userId, personId, orgId, auditStatusChoose,
                    startAndEndDate, Integer.parseInt(billType), searchContent, pageStart, pageSize,
                    this.getView().getFormShowParameter().getAppId());
            return ImmutableMap.of("total", billCount);
        }
        return this.mobileBillPageBusiness.queryBills(userId, personId, orgId, auditStatusChoose,
                startAndEndDate, Integer.parseInt(billType), searchContent, pageStart, pageSize,
                this.getView().getFormShowParameter().getAppId());
    }

    /**
     * 设置筛选器数据
     */
    private void setFilterData(MobileFormShowParameter showParameter) {
        String billStatus = this.getPageCache().get("cacheBillStatus");
        String timeRange = this.getPageCache().get("cacheTimeRange");
        String billType = this.getPageCache().get("cacheBillType");
        String orgId = this.getPageCache().get("cacheBillOrg");
        showParameter.setCustomParam("cacheBillStatus", billStatus);
        showParameter.setCustomParam("cacheTimeRange", timeRange);
        showParameter.setCustomParam("cacheBillType", billType);
        showParameter.setCustomParam("cacheBillOrg", orgId);
    }

    /**
     * 获取当前人员
     *
     * @return Long
     */
    private long getPersonId() {
        IPageCache pageCache = this.getView().getPageCache();
        String currPersonId = "currPersonId";
        String personId = pageCache.get(currPersonId);
        if (StringUtils.isBlank(personId)) {
            Long userId = BillUnifyService.getUserId(this.getView());
            personId = userId == null ? "0" : String.valueOf(userId);
            pageCache.put(currPersonId, personId);
        }
        return Long.parseLong(personId);
    }

}
