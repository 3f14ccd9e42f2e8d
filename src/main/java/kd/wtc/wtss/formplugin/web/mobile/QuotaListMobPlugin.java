/*
 * Mobile quota list page with one tab per quota source. Each tab holds a "wtss_quotadetailmob"
 * child form, opened the first time the tab is selected, showing that source's detail ids. Opening
 * needs query permission on "wtp_qtlinedetail" and the JSON map "indexIdAndQuotaDetailIdListMap"
 * from source id to detail-id array. The search box and the filter dialog both merge their
 * criteria into a JSON string in the page cache under "quotalistmobfilter". New children get that
 * string when opened, and the current child gets it through the "updateentry" operation.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileSearch;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 额度列表--额度类型卡片
 */
public class QuotaListMobPlugin extends AbstractMobFormPlugin implements EntryGridBindDataListener,
        MobileSearchTextChangeListener, TabSelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        HasPermOrgResult result = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(args.getFormShowParameter()
                .getAppId(), "wtp_qtlinedetail");
        // Access is granted with all-org permission or at least one permitted org. A null result
        // counts as no permission.
        boolean hasRight = result != null && (result.hasAllOrgPerm() || CollectionUtils.isNotEmpty(result.getHasPermOrgs()));
        if (!hasRight) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("无“定额明细”的“查询”权限，请联系管理员。", "QuotaListMobPlugin_0", "wtc-wtss-formplugin", new Object[0]));
            return;
        }

        Map<String, Object> params = args.getFormShowParameter().getCustomParams();
        // Without the source-to-details map there are no tabs to build, so opening is cancelled.
        if (StringUtils.isBlank((CharSequence) params.get("indexIdAndQuotaDetailIdListMap"))) {
            args.setCancel(true);
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {

        super.loadCustomControlMetas(args);
        // 添加tabap
        Map<String, Object> params = ((MobileFormShowParameter) args.getSource()).getCustomParams();
        // The map's keys are the quota source ids whose names become tab titles.
        Map idMap = JSON.parseObject((String) params.get("indexIdAndQuotaDetailIdListMap"), Map.class);

        HRBaseServiceHelper quotaSourceHelper = new HRBaseServiceHelper("wtp_quotasource");
        DynamicObject[] quotaSources = quotaSourceHelper.query("id,name", new QFilter[]{
                new QFilter("id", "in", idMap.keySet()),
        });
        // If no source is found, no tab pages are added.
        if (ArrayUtils.isEmpty(quotaSources)) {
            return;
        }
        List<Map<String, Object>> tabPages = Lists.newArrayListWithExpectedSize(quotaSources.length);
        for (DynamicObject quotaSource : quotaSources) {
            TabPageAp tabPageAp = new TabPageAp();
            // Tab keys are "tabpage_" plus the source id. tabSelected parses the id back out of
            // this prefix, so the two must stay in step.
            tabPageAp.setKey(getTabKey(quotaSource.getPkValue()));
            tabPageAp.setName(new LocaleString(quotaSource.getString("name")));
            tabPages.add(tabPageAp.createControl());
        }
        Map<String, Object> cusControlPanelItems = new HashMap<>();
        // The built pages are attached as items of the existing "tabap" control.
        cusControlPanelItems.put("id", "tabap");
        cusControlPanelItems.put("items", tabPages);
        args.getItems().add(cusControlPanelItems);
    }

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);

        MobileSearch mobileSearch = this.getControl("searchbox");
        mobileSearch.addMobileSearchTextChangeListener(this);
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        Container filterpanel = this.getControl("filterpanel");
        // Clicks on the filter panel reach click(EventObject), which opens the filter dialog.
        filterpanel.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // "currentQuotaSourceId" must be a numeric string, since parseLong throws on null or
        // non-numeric text.
        long selectedSourceId = Long.parseLong((String) params.get("currentQuotaSourceId"));
        Tab tab = this.getControl("tabap");
        tab.activeTab(getTabKey(selectedSourceId));

    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        String key = ((Control) event.getSource()).getKey();
        if ("filterpanel".equals(key)) {
            // 打开筛选界面
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("wtss_quotalistmobfilter");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, "quotalistmobfilter"));
            // The cached filter is passed so the dialog can restore the previous choice.
            // "selectyear" is forwarded only when it is a String, which the dialog's cross-year
            // check requires.
            showParameter.setCustomParam("quotalistmobfilter", getPageCache().get("quotalistmobfilter"));
            Object selectYear = getView().getFormShowParameter().getCustomParam("selectyear");
            if (selectYear instanceof String) {
                showParameter.setCustomParam("selectyear", selectYear);
            }
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void click(MobileSearchTextChangeEvent event) {
        //将输入信息传给子页面中的卡片列表并查询
        this.putToFilter(ImmutableMap.of("qttypename", event.getText()));
        this.updateEntry();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("quotalistmobfilter".equals(event.getActionId())) {
            // A null or empty return leaves the cached filter as it was, though the current child
            // is still refreshed.
            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            this.putToFilter(returnData);
            this.updateEntry();
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        // The child's page id is cached per tab, so each tab's child is created once. Later
        // selections only refresh it with the current filter.
        String pageIdKey = this.getPageIdKey(event.getTabKey());
        String pageId = this.getPageCache().get(pageIdKey);
        if (StringUtils.isBlank(pageId)) {
            long sourceId = Long.parseLong(StringUtils.substringAfter(event.getTabKey(), "tabpage_"));
            String idMapStr = this.getView().getFormShowParameter().getCustomParam("indexIdAndQuotaDetailIdListMap");
            // Looks up this source's detail-id array in the map; the result is null when nothing
            // is found.
            Long[] quotaDetailIds = Optional.ofNullable(JSON.parseObject(idMapStr, Map.class))
                    .map(map -> map.get(sourceId))
                    .map(arr -> ((JSONArray) arr).toArray(new Long[0]))
                    .orElseGet(() -> null);

            // The filter panel is hidden first, so a source with no detail ids offers no filter.
            // No page id is cached in that case, so selecting the tab again repeats the lookup.
            this.getView().setVisible(false, "filterpanel");
            if (ArrayUtils.isEmpty(quotaDetailIds)) {
                return;
            }
            this.getView().setVisible(false, "flexpanelap7");
            this.getView().setVisible(true, "filterpanel");
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wtss_quotadetailmob");
            parameter.getOpenStyle().setTargetKey(event.getTabKey());
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.setCustomParam("quotaDetailIds", quotaDetailIds);
            parameter.setCustomParam("quotalistmobfilter", this.getPageCache().get("quotalistmobfilter"));
            // The page id is stored before showing so updateEntry can later find this child view.
            this.getPageCache().put(pageIdKey, parameter.getPageId());
            this.getView().showForm(parameter);
        } else {
            this.updateEntry();
        }
    }

    private String getTabKey(Object sourceId) {
        return "tabpage_" + sourceId;
    }

    private String getPageIdKey(String tabKey) {
        return tabKey + "_pageId";
    }

    //按缓存中的筛选条件更新子页面entry中的值
    private void updateEntry() {
        // Only the current tab's child is refreshed. Other tabs get the latest filter when they
        // are next selected, through the else branch of tabSelected.
        String pageIdKey = this.getPageIdKey(((Tab) this.getControl("tabap")).getCurrentTab());
        String pageId = this.getPageCache().get(pageIdKey);
        IFormView childView = this.getView().getView(pageId);
        // A tab whose child was never opened has nothing to update.
        if (childView == null) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("quotalistmobfilter", this.getPageCache().get("quotalistmobfilter"));
        childView.invokeOperation("updateentry", option);
        // The child's changes from the operation are sent to the client together with this view's
        // response.
        this.getView().sendFormAction(childView);
    }

    private void putToFilter(Map<String, Object> params) {
        if (MapUtils.isEmpty(params)) {
            return;
        }
        // New keys overwrite cached ones and the rest are kept. For example, a cache holding
        // usedate "thisyear" merged with qttypename "leave" ends with both keys.
        String cacheStr = this.getPageCache().get("quotalistmobfilter");
        Map<String, Object> cacheParams = StringUtils.isBlank(cacheStr) ? Maps.newHashMap() : SerializationUtils.fromJsonString(cacheStr, Map.class);
        cacheParams.putAll(params);
        this.getPageCache().put("quotalistmobfilter", SerializationUtils.toJsonString(cacheParams));
    }

}
