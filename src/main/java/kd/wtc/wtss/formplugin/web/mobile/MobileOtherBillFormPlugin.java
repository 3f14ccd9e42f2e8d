/*
 * Shows a paged, searchable mobile card list of bills from a server query, kept up to date by the
 * page's filter, search, pull-down and callback events. The form is refused before it opens unless
 * the current user holds the view right for other people's bills in the "wtss" app. Filter state
 * lives only in the page cache: bill status, time range, bill type and search text. Each filter
 * change, search, pull-down or return from a child page invokes "refresh", which rebinds the card
 * entry through custEntryGridBindData. That method fetches one page and appends it to a serialized
 * cached list, which entryRowClick indexes to open the bill detail container.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.servicehelper.mobile.MobileBillPageBusiness;
import kd.wtc.wtss.common.constants.MobileBillConstants;
import kd.wtc.wtss.common.constants.MobileConfConstants;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

public class MobileOtherBillFormPlugin extends AbstractMobFormPlugin implements RowClickEventListener, PullRefreshListener, EntryGridBindDataListener,
        MobileSearchTextChangeListener {
    private static final Log logger = LogFactory.getLog(MobileBillFormPlugin.class);
    /**
     * One shared helper instance does the rights checks, the bill query, the audit-status mapping
     * and the conversion of models into entry rows.
     */
    private final MobileBillPageBusiness mobileBillPageBusiness = MobileBillPageBusiness.getInstance();

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 判断是否有其他单据状态查看权限
        if (!mobileBillPageBusiness.hasViewRightForOther("wtss")) {
            // Cancelling here stops the form from opening at all and shows the no-right message
            // instead.
            args.setCancel(true);
            args.setCancelMessage(MobileBillConstants.NO_VIEW_RIGHT_FOR_OTHER.loadKDString());
        }
    }

    /**
     * 添加监听器
     */
    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        // 添加筛选监听事件
        this.addClickListeners("flextofilter");
        //设置搜索框监听事件
        MobileSearch mobileSearch = this.getView().getControl("mobilesearchap");
        // Text changes in the search box are handled by click(MobileSearchTextChangeEvent), not by
        // the button click handler.
        mobileSearch.addMobileSearchTextChangeListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        CardEntry cardEntry = this.getView().getControl("entryentity");
        // The data bind listener lets entryGridBindData supply the rows from the query instead of
        // from the form model; row clicks and pull-down refreshes are handled in this class too.
        cardEntry.addRowClickListener(this);
        cardEntry.addPullRefreshlisteners(this);
        cardEntry.addDataBindListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 设置无数据显示进行隐藏
        this.getView().setVisible(Boolean.FALSE, "flexnodata");
        String billStatus = getPageCache().get("cacheBillStatus");
        String timeRange = getPageCache().get("cacheTimeRange");
        String billType = getPageCache().get("cacheBillType");
        // Pushes the cached filters into the combo fields before display, falling back to status
        // ",H," and bill type F when nothing is cached. The time range may still be empty here on
        // first open; getBillData later defaults it to "3".
        billStatus = StringUtils.isEmpty(billStatus) ? ",H," : billStatus;
        billType = StringUtils.isEmpty(billType) ? MobileConfConstants.BillTypes.F.getType() : billType;
        getModel().setValue("combobillstatus", billStatus);
        getModel().setValue("combotimerange", timeRange);
        getModel().setValue("combobilltype", billType);
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent entryGridBindDataEvent) {
        EntryGridBindDataListener.super.entryGridBindData(entryGridBindDataEvent);
        custEntryGridBindData(entryGridBindDataEvent);
    }

    /**
     * If no bill type is cached, the default is derived from the user's form rights and then
     * stored. If no type is allowed, an error notification is shown and the method returns without
     * putting any rows into the event.
     */
    private void custEntryGridBindData(EntryGridBindDataEvent entryGridBindDataEvent) {
        EntryGrid grid = this.getView().getControl("entryentity");
        AbstractGrid.GridState entryState = grid.getEntryState();
        String billType = getPageCache().get("cacheBillType");
        if (StringUtils.isEmpty(billType)) {
            Map<String, Boolean> formRights = mobileBillPageBusiness.getFormRightsForOther("wtss");
            Map<String, Boolean> billTypeRights = mobileBillPageBusiness.getBillTypeRightsForOther(formRights);
            billType = mobileBillPageBusiness.getDefaultBillType(billTypeRights);
            if (StringUtils.isEmpty(billType)) {
                this.getView().showErrorNotification(MobileBillConstants.NO_VIEW_RIGHT_FOR_OTHER.loadKDString());
                return;
            }
            getPageCache().put("cacheBillType", billType);
        }
        // The grid's page index is 1-based, while the query takes a 0-based page start. For
        // example, page 2 with 10 rows per page queries pageStart 1 and pageSize 10; the result
        // map carries the page rows under "data" and the overall count under "total".
        Map<String, Object> auditBillModelsMap = getBillData(billType, entryState.getCurrentPageIndex() - 1, entryState.getPageRows());
        List<AuditBillModel> auditBillModels = (List<AuditBillModel>) auditBillModelsMap.get("data");
        int totalCount = (int) auditBillModelsMap.get("total");
        // 第一页需要重置缓存
        if (entryState.getCurrentPageIndex() < 2) {
            getPageCache().put("cacheBillListData", SerializationUtils.serializeToBase64(auditBillModels));
        } else {
            String billDatas = getPageCache().get("cacheBillListData");
            List<AuditBillModel> auditBillModelsCache = (List<AuditBillModel>) SerializationUtils.deSerializeFromBase64(billDatas);
            auditBillModelsCache.addAll(auditBillModels);
            getPageCache().put("cacheBillListData", SerializationUtils.serializeToBase64(auditBillModelsCache));
        }
        // The no-data panel follows the page just fetched, so it is also shown when a later page
        // comes back empty.
        if (CollectionUtils.isEmpty(auditBillModels)) {
            // 代表其他类型的单据状态中，没用数据
            this.getView().setVisible(Boolean.TRUE, "flexnodata");
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexnodata");
        }
        int startIndex = 0;
        int endIndex = 0;
        int rowCount = totalCount;
        int pageCount = 0;
        if (grid.isNeedPaged()) {
            // Ceiling division of total by page size. A total of 23 with 10 rows per page gives 2
            // + 1 = 3 pages; a total of 0 gives 0, which is then raised to 1.
            pageCount = rowCount / entryState.getPageRows() + (rowCount % entryState.getPageRows() > 0 ? 1 : 0);
            if (pageCount == 0) {
                pageCount = 1;
            }
            // The page index is clamped to the range 1..pageCount after the query has already run,
            // so the clamp only changes the row indexes computed below.
            if (entryState.getCurrentPageIndex() < 1) {
                entryState.setCurrentPageIndex(1);
            } else {
                if (entryState.getCurrentPageIndex() > pageCount) {
                    entryState.setCurrentPageIndex(pageCount);
                }
            }

            // startIndex is the absolute offset of the page's first row, and endIndex is capped at
            // the total. For page 3 of 23 rows at 10 per page, startIndex is 20 and endIndex is
            // min(30, 23) = 23.
            startIndex = (entryState.getCurrentPageIndex() - 1)
                    * entryState.getPageRows();
            endIndex = Math.min(startIndex + grid.getPageRow(), rowCount);
        } else {
            // Without paging, the whole total is treated as one span starting at 0.
            endIndex = rowCount;
        }

        List<RowDataEntity> objs = new ArrayList<RowDataEntity>();
        List<Object> rows = new ArrayList<>();
        EntityType entityType = this.getModel().getDataEntityType().getAllEntities().get("entryentity");
        // Converts the fetched page models into dynamic objects of the "entryentity" entry type,
        // so the grid can bind them.
        DynamicObject[] dataEntitys = mobileBillPageBusiness.getRowDynamicObjects(entityType, auditBillModels);
        // 获取模型值填充
        if (dataEntitys != null && dataEntitys.length > 0) {
            // Binds no more rows than the converted objects or the page span allow, and gives each
            // row its absolute index. For example, the third object on page 3 becomes row 22.
            int range = Math.min(dataEntitys.length, endIndex - startIndex);
            for (int rowIndex = 0; rowIndex < range; rowIndex++) {
                objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
            }
            // Form rules raised as Initialized run against the built rows, but only when the grid
            // has rules configured.
            if (grid.getRuleCount() > 0) {
                RuleContainer<FormRuleExecuteContext> ruleContainer = this.getView().getService(RuleContainer.class);
                ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType), new FormRuleExecuteContext(this.getView()));
            }

            for (RowDataEntity obj : objs) {
                BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex());
                // Each row is turned into its client-side bind value through a BindingContext that
                // carries the absolute row index.
                rows.add(grid.getRowBindValue(bindCtx));
            }
        }
        // rowcount and datacount both carry the query total, not the number of rows on this page.
        // pagecount stays 0 when the grid is not paged, and rows is empty when nothing converted.
        entryGridBindDataEvent.getData().put("rowcount", rowCount);
        entryGridBindDataEvent.getData().put("rows", rows);
        entryGridBindDataEvent.getData().put("pagecount", pageCount);
        entryGridBindDataEvent.getData().put("datacount", rowCount);
    }

    /**
     * Builds the query from the cached filters. An empty status passes a null status list, and the
     * search text is passed as cached, even when null. billType must parse as an integer, or
     * Integer.parseInt throws.
     */
    private Map<String, Object> getBillData(String billType, int pageStart, int pageSize) {
        String billStatus = getPageCache().get("cacheBillStatus");
        String timeRange = getPageCache().get("cacheTimeRange");
        List<String> auditStatusChoose = null;
        if (!StringUtils.isEmpty(billStatus)) {
            auditStatusChoose = this.mobileBillPageBusiness.getAuditStatusChoose(billStatus);
        }
        if (StringUtils.isEmpty(timeRange)) {
            // The default time range "3" is written back to the cache, so the filter page and
            // beforeBindData see the same value.
            timeRange = "3";
            getPageCache().put("cacheTimeRange", timeRange);
        }
        Date[] startAndEndDate = MobileBillPageBusiness.getStartAndEndDate(timeRange);
        String searchContent = getPageCache().get("cacheSearchContent");
        return this.mobileBillPageBusiness.queryBillsForTeamHome(auditStatusChoose, startAndEndDate, Integer.parseInt(billType), searchContent, pageStart, pageSize,
                "wtss");
    }

    /**
     * Resolves the current user id once and caches it as a string under "currPersonId"; later
     * calls parse the cached value.
     */
    private long getPersonId() {
        IPageCache pageCache = this.getView().getPageCache();
        String personId = pageCache.get("currPersonId");
        if (StringUtils.isBlank(personId)) {
            personId = String.valueOf(MobileCommonServiceHelper.getInstance().getUserId());
            pageCache.put("currPersonId", personId);
        }
        return Long.parseLong(personId);
    }

    /***
     * 功能描述: 判断两次操作的间隔是否小于2秒
     */
    private boolean lessThanTwoSecond() {
        // Returns true when the last accepted action was under 2000 ms ago. A rejected action does
        // not reset the timestamp, so an action at 0 ms is accepted, one at 1500 ms is ignored,
        // and one at 2100 ms is accepted and starts a new window. The filter button and row clicks
        // share this timestamp, so each debounces the other.
        String timeStamp = getPageCache().get("cacheTimestamp");
        if (!StringUtils.isEmpty(timeStamp)) {
            // 如果两次点击间隔小于2秒，则什么都不做
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {
                return true;
            }
        }
        getPageCache().put("cacheTimestamp", String.valueOf(System.currentTimeMillis()));
        return false;
    }

    /**
     * 处理按钮点击监听事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String controlKey = control.getKey();
        if (StringUtils.equals(controlKey, "flextofilter")) {
            if (lessThanTwoSecond()){
                return;
            }
            // Opens the filter page modally and passes it the current cached filters, which may be
            // null if never set; its result comes back to closedCallBack under
            // "close_filter_choose".
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, "close_filter_choose"));
            showParameter.setFormId("wtss_conditionfilter_m");
            // 将条件过滤项传递到筛选页面
            showParameter.setCustomParam("cacheBillStatus", getPageCache().get("cacheBillStatus"));
            showParameter.setCustomParam("cacheTimeRange", getPageCache().get("cacheTimeRange"));
            showParameter.setCustomParam("cacheBillType", getPageCache().get("cacheBillType"));
            showParameter.setCustomParam("workspace", "workspace_teamhomepage");
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Stores the new search text and refreshes; getBillData then reads the text from the cache for
     * the next query.
     */
    public void click(MobileSearchTextChangeEvent mobileSearchTextChangeEvent) {
        MobileSearch search = (MobileSearch) mobileSearchTextChangeEvent.getSource();
        String searchText = search.getText();
        getPageCache().put("cacheSearchContent", searchText);
        this.getView().invokeOperation("refresh");
    }

    /**
     * 筛选页面监听回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Filter results replace all three cached filters, and a key missing from the map stores
        // null. A null return from the filter page changes nothing.
        if ("close_filter_choose".equals(closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() != null) {
            // 获取筛选条件项值并改变添加
            Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
            getPageCache().put("cacheBillStatus", returnData.get("cacheBillStatus"));
            getPageCache().put("cacheTimeRange", returnData.get("cacheTimeRange"));
            getPageCache().put("cacheBillType", returnData.get("cacheBillType"));
            // 修改筛选标签的颜色
            HashMap<String, Object> fieldMap = new HashMap<String, Object>(16);
            // Recolours the filter label and icon to mark that a filter has been applied.
            fieldMap.put("fc", "#276FF5");
            this.getView().updateControlMetadata("labelfilter", fieldMap);
            this.getView().updateControlMetadata("vectorfilter", fieldMap);
            this.getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("actionid_billcontainer", closedCallBackEvent.getActionId())) {
            // Returning from the bill container opened by openBillDetailPage only reloads the
            // list.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Row clicks depend on the cached list being built page by page in the same order as the
        // card rows. The debounce is checked only when that cache exists.
        String billDatas = getPageCache().get("cacheBillListData");
        if (!StringUtils.isEmpty(billDatas)) {
            if (lessThanTwoSecond()){
                return;
            }
            List<AuditBillModel> auditBillModels = (List<AuditBillModel>) SerializationUtils.deSerializeFromBase64(billDatas);
            AuditBillModel auditBillModel = auditBillModels.get(evt.getRow());
            if (auditBillModel != null) {
                // The detail form id is chosen from the bill type, the change flag and the apply
                // type.
                String formId = AuditBillModel.getBillTypePage(auditBillModel.getBillType(), auditBillModel.isChange(), auditBillModel
                        .getApplyType());
                openBillDetailPage(formId, auditBillModel);
            }
        }
    }

    /***
     * 功能描述:打开单据详情页
	 */
    private void openBillDetailPage(String formId, AuditBillModel auditBillModel) {
        long pkid = auditBillModel.getId();
        // Nothing opens without a form id or a non-zero bill id.
        if (StringUtils.isEmpty(formId) || pkid == 0) {
            return;
        }
        logger.info("mobilehome.openBillDetailPage:formId={},pkid={}", formId, pkid);
        Map<String, Object> customParams = new HashMap<String, Object>(20);
        customParams.put("billType", auditBillModel.getBillType());
        // 标识是否是更改单，true更改单，false 申请单
        customParams.put("isChange", auditBillModel.isChange());
        customParams.put("billapplyType", auditBillModel.getApplyType());
        // These parameters tell the detail page that it was opened from a bill list and not from
        // workflow. Rights are checked against the "wtss" app, and "teamTime" is given as the
        // source.
        customParams.put("flagFromMyBill", Boolean.TRUE);
        // 是否是工作流打开的表单
        customParams.put("flagWorkFlow", Boolean.FALSE);
        customParams.put("checkRightAppId", "wtss");
        customParams.put("sourceApp", "teamTime");
        // This plugin is passed to the container, and closedCallBack reloads the list when
        // "actionid_billcontainer" returns.
        BillContainerService.getInstance().openContainer(this.getView().getFormShowParameter().getAppId(), pkid, customParams, formId, this.getView(), this);
    }

    @Override
    public void pullRefesh(PullRefreshEvent pullRefreshEvent) {
        // A pull-down rebinds the card entry through the refresh operation, which starts again
        // from the grid's current state.
        this.getView().invokeOperation("refresh");
    }

    /***
     * 功能描述:筛选项数据变化监听
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String key = propertyChangedArgs.getProperty().getName();
        // Takes the new value from the first entry of the change set, or null when there is none.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).get().getNewValue() : null;
        if ("combobillstatus".equals(key)) {
            if (newValue != null) {
                getPageCache().put("cacheBillStatus", (String) newValue);
            }
        } else if ("combotimerange".equals(key)) {
            // A null new value never clears a cached filter; the old value stays.
            if (newValue != null) {
                getPageCache().put("cacheTimeRange", (String) newValue);
            }
        } else {
            if (newValue != null && "combobilltype".equals(key)) {
                getPageCache().put("cacheBillType", (String) newValue);
            }
        }
        // Refresh runs after every property change, including fields other than the three combos
        // and changes with no new value.
        this.getView().invokeOperation("refresh");
    }
}
