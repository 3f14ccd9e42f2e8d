/*
 * Team home page for leave quota analysis on mobile, with one tab per quota source and a list
 * child form inside each tab. preOpenForm requires "cache_rule_id"; loadCustomControlMetas fetches
 * the rule's quota items, builds the tabs through QuotaTabUtils and puts the first source and the
 * full id list into the show parameters. beforeBindData sets "qtdate" from the parameters or
 * today. afterBindData and tabSelected open wtss_teamquotalistmob in the chosen tab with a date
 * checked by checkDates. Changing "qtdate" checks the new year and may revert it, then closes all
 * cached child pages and reselects the current tab. The search panel opens a person picker with
 * the current parameters.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtss.business.attstatistics.AttStatisticsFormService;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.common.constants.MobileTeamConstants;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;

/**
 * 班组主页-休假额度分析
 *
 */
public class TeamQuotaHomeMobPlugin extends AbstractMobFormPlugin implements EntryGridBindDataListener, TabSelectListener {

    private static final Log LOG = LogFactory.getLog(TeamQuotaHomeMobPlugin.class);
    /**
     * Page cache flag set when propertyChanged reverts "qtdate", so that the change event raised
     * by the revert itself skips the check once.
     */
    public static final String IS_NOT_FIRST = "isNotFirst";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        Map<String, Object> customParams = args.getFormShowParameter().getCustomParams();
        if (customParams.get("cache_rule_id") == null) {
            args.setCancel(true);
            args.setCancelMessage(MobileTeamConstants.TIPS_PARAMS_ERROR.loadKDString());
        }
    }

    /**
     * 加载自定义控件前先执行的方法，通过动态加载指定控件类型的控件标识来补充和完善表单的呈现
     *
     * @param args
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        Map<String, Object> params = ((MobileFormShowParameter) args.getSource()).getCustomParams();
        // The rule id comes in as a string and is parsed here; the map keys returned below are the
        // quota source ids.
        long ruleId = Long.parseLong((String) params.get("cache_rule_id"));
        Map<Long, List<Long>> quotaItemIds = SchemaServiceHelper.getInstance().getQuotaItemIds(ruleId, "1");
        if(MapUtils.isEmpty(quotaItemIds)){
            return;
        }
        // The order of the key set decides the tab order, and its first id becomes the default
        // tab.
        List<Object> sourceIds = new ArrayList<>(quotaItemIds.keySet());
        QuotaTabUtils.loadTabs(args, sourceIds);
        // Stored in the custom params so that afterBindData and propertyChanged can read them back
        // through getCustomParam.
        params.put("currentQuotaSourceId", sourceIds.get(0));
        params.put("sourceIds", sourceIds);
    }

    /**
     * 该方法在页面控件绑定数据没有应用行上的状态、格式、值的规则前触发，这里可以通过动态加载指定文本空间来补充和完善表单的呈现
     *
     * @param args
     */
    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // A missing or unparsable "qtdate" parameter falls back to the current date.
        Date date = getDate(customParams);
        if (date == null) {
            date = new Date();
        }
        getModel().setValue("qtdate", date);
    }

    @Override
    public void registerListener(EventObject eo) {
        // Listens for tab switches and for clicks on the "flextosearch" panel.
        super.registerListener(eo);
        ((Tab) this.getControl("tabap")).addTabSelectListener(this);
        ((Container) this.getControl("flextosearch")).addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Opens the child list page in the default tab once data is bound; a rule without quota
        // items has no tab.
        Object currentQuotaSourceId = getView().getFormShowParameter().getCustomParam("currentQuotaSourceId");
        if (currentQuotaSourceId != null) {
            afterBindDataTableSelect(QuotaTabUtils.getTabKey(currentQuotaSourceId));
        }
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        String key = ((Control) event.getSource()).getKey();
        // Only the search panel is handled here.
        if ("flextosearch".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtss_selteamperson");
            // All of this form's params are copied, then "qtdate" and the source id are overridden
            // with the model's date and the source last recorded by tab selection.
            showParameter.getCustomParams().putAll(getView().getFormShowParameter().getCustomParams());
            showParameter.setCustomParam("qtdate", getModel().getDataEntity().getDate("qtdate"));
            showParameter.setCustomParam("currentQuotaSourceId", getPageCache().get("currentQuotaSourceId"));
            getView().showForm(showParameter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("qtdate".equals(name)) {
            // Query parameters and the admin org are fetched before looking at the change set,
            // since checkDates needs both.
            AttStatisticQueryParam attStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(this.getView(), StaCombinationTerminal.MOBILE);
            Long orgId = getOrgId("cache_admin_org");

            // 校验时间动态规则
            ChangeData[] changeSet = e.getChangeSet();
            if (null != changeSet && changeSet.length != 0) {
                // Without the flag the change comes from the user and is checked. With it, the
                // change is the revert, so the check is skipped and the flag is removed below.
                if (!"true".equals(this.getView().getPageCache().get(IS_NOT_FIRST))) {
                    Date newValue = (Date) changeSet[0].getNewValue();
                    // The checked range is the whole calendar year of the new date, from its first
                    // day to its last day.
                    Tuple<Date, Date> dateTuple = new Tuple<>(WTCDateUtils.getBeginDayOfYear(newValue),WTCDateUtils.getEndDayOfYear(newValue));
                    if (!MobileHomePageBusiness.getInstance().checkDates(true, "3", this.getView(), attStatisticQueryParam, dateTuple, orgId)) {
                        // On failure the old date goes back into the parent's cache and the model.
                        // Setting the model raises this event again with the flag set, and the
                        // return skips reloading the tabs.
                        Date oldValue = (Date) changeSet[0].getOldValue();
                        this.getView().getParentView().getPageCache().put("qtdate", WTCDateUtils.date2Str(oldValue, "yyyy-MM-dd"));
                        this.getPageCache().put(IS_NOT_FIRST, "true");
                        this.getModel().setValue("qtdate", oldValue);
                        return;
                    }
                    // An accepted date is kept as "yyyy-MM-dd" in the parent's cache and in this
                    // form's params, where getDate reads it for the next child page.
                    this.getView().getParentView().getPageCache().put("qtdate", WTCDateUtils.date2Str(newValue, "yyyy-MM-dd"));
                    this.getView().getFormShowParameter().setCustomParam("qtdate", WTCDateUtils.date2Str(newValue, "yyyy-MM-dd"));
                }
                this.getPageCache().remove(IS_NOT_FIRST);
            }

            // A null list means no tabs were built, so nothing is reloaded.
            List<Object> sourceIds = this.getView().getFormShowParameter().getCustomParam("sourceIds");
            // A rule without quota items has no tabs to reopen.
            if (sourceIds == null) {
                return;
            }

            // Same steps as QuotaTabUtils.reloadTabs: every tab's cached page id is dropped and
            // any open child view is closed, so each tab reopens with the new date.
            for (Object sourceId : sourceIds) {
                String tabKey = QuotaTabUtils.getTabKey(sourceId);
                String pageId = this.getPageCache().get(tabKey);
                // 清空缓存
                this.getPageCache().remove(tabKey);
                if (StringUtils.isBlank(pageId)) {
                    continue;
                }
                IFormView view = this.getView().getView(pageId);
                // 清理子页面
                if (view != null) {
                    view.close();
                }
            }
            String currentSourceId = this.getPageCache().get("currentQuotaSourceId");
            String currentTabKey = QuotaTabUtils.getTabKey(currentSourceId);
            Tab tab = this.getControl("tabap");
            // The listener is added before the selection so that it can reach tabSelected, which
            // finds no cached page id and opens a fresh child.
            tab.addTabSelectListener(this);
            tab.selectTab(currentTabKey);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        // Each tab switch goes through the same date check and child-opening path as the first
        // binding.
        afterBindDataTableSelect(tabKey);
    }

    /**
     * 选择指定页签
     *
     * @param tabKey 页签key
     */
    private void afterBindDataTableSelect(String tabKey) {
        // A copy, so the "qtdate" added below does not change this form's own parameters.
        Map<String, Object> customParams = Maps.newHashMap(getView().getFormShowParameter().getCustomParams());
        AttStatisticQueryParam attStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(this.getView(), StaCombinationTerminal.MOBILE);
        Long orgId = getOrgId("cache_admin_org");

        // 校验时间动态规则
        Date date = getDate(customParams);
        // Falls back to the model date when the parameter is missing or cannot be parsed.
        if (null == date) {
            date = (Date) this.getModel().getValue("qtdate");
        }
        Tuple<Date, Date> dateTuple = new Tuple<>(WTCDateUtils.getBeginDayOfYear(date), WTCDateUtils.getEndDayOfYear(date));
        // If the year of the chosen date does not pass the check, the child is opened with today
        // instead.
        if (!MobileHomePageBusiness.getInstance().checkDates(false, "3", this.getView(), attStatisticQueryParam, dateTuple, orgId)) {
            date = new Date();
        }
        customParams.put("qtdate", date);

        // The list form is opened into the tab only the first time; later selections reuse the
        // cached page.
        QuotaTabUtils.selectTabPlus(this, tabKey, "wtss_teamquotalistmob", customParams);
    }


    private Long getOrgId(String paramKey) {
        // The admin org from the parent's "affiliateadminorg" wins. The parameter value is parsed
        // only when the parent gives 0 or has no model, e.g. 0 from the parent and "123" in the
        // params gives 123.
        Long orgId = 0L;
        // 从上级单据维度获取管理组织
        IDataModel model = this.getView().getParentView().getModel();
        if (model != null) {
            orgId = WTCDynamicObjectUtils.getBaseDataId(model.getDataEntity(), "affiliateadminorg");
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WTCCollections.isEmpty(customParams)){
            return orgId;
        }
        Object orgObj = customParams.get(paramKey);
        if (null == orgObj) {
            return orgId;
        }
        if (0L == orgId) {
            orgId = Long.parseLong((String) orgObj);
        }
        return orgId;
    }


    private Date getDate(Map<String, Object> customParams) {
        Date date = null;
        Object dateStr = customParams.get("qtdate");
        // The parameter is cast to String. A parse failure is logged and null is returned, so
        // callers fall back to another date.
        if (WTCStringUtils.isNotEmpty((String) dateStr)) {
            try {
                date = WTCDateUtils.parseDate((String) dateStr, "yyyy-MM-dd");
            } catch (ParseException ex) {
                LOG.warn("kd.wtc.wtss.formplugin.web.mobile.MobileTeamHomeFormPlugin.refreshQuotaData error ", ex);
            }
        }
        return date;
    }
}
