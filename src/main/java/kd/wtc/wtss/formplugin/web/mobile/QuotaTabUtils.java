/*
 * Builds and drives the tab strip of the mobile quota pages, one tab per quota source. loadTabs
 * turns quota source ids into tab page controls keyed "tabpage_<id>" under the container "tabap".
 * selectTab and selectTabPlus open a child form into a tab the first time it is chosen and
 * remember the child's page id in the page cache under the tab key. reloadTabs drops those cached
 * page ids, closes the child views and reselects the current tab. The cache entry
 * "currentQuotaSourceId" is written on each selection and read back by reloadTabs.
 * cacheQuotaListMobFilter merges filter values into one JSON map kept in the page cache.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 额度页签工具类
 */
class QuotaTabUtils {

    private static final Log logger = LogFactory.getLog(QuotaTabUtils.class);

    /**
     * 加载页签
     *
     * @param args
     * @param sourceIds
     */
    static void loadTabs(LoadCustomControlMetasArgs args, List<Object> sourceIds) {
        // Only id and name are read, because a tab needs just its key and caption.
        HRBaseServiceHelper quotaSourceHelper = new HRBaseServiceHelper("wtp_quotasource");
        DynamicObject[] quotaSources = quotaSourceHelper.query("id,name", new QFilter[]{
                new QFilter("id", "in", sourceIds)
        });

        // When none of the ids match a record, no "tabap" item is added at all, so the container
        // keeps only its designed pages.
        if (ArrayUtils.isEmpty(quotaSources)) {
            return;
        }

        // Indexing by primary key lets the tabs follow the caller's sourceIds order rather than
        // the query's result order; on a duplicate key the first record is kept.
        Map<Object, DynamicObject> quotaSourcesMap = Arrays.stream(quotaSources)
                .collect(Collectors.toMap(DataEntityBase::getPkValue, dy -> dy, (v1, v2) -> v1));

        List<Map<String, Object>> tabPages = Lists.newArrayListWithExpectedSize(quotaSources.length);
        // Ids without a matching record are skipped. A repeated id yields a second tab with the
        // same key.
        for (Object id : sourceIds) {
            DynamicObject quotaSource = quotaSourcesMap.get(id);
            if (quotaSource == null) {
                continue;
            }

            TabPageAp tabPageAp = new TabPageAp();
            // For a source whose id is 1001 the key is "tabpage_1001", the form that selectTab
            // later splits back into the id.
            tabPageAp.setKey(getTabKey(quotaSource.getPkValue()));
            tabPageAp.setName(new LocaleString(quotaSource.getString("name")));
            // 创建页签控件
            tabPages.add(tabPageAp.createControl());
        }

        // The item targets the control whose id is "tabap" and supplies the generated pages as its
        // children.
        Map<String, Object> cusControlPanelItems = new HashMap<>();
        cusControlPanelItems.put("id", "tabap");
        cusControlPanelItems.put("items", tabPages);
        args.getItems().add(cusControlPanelItems);
    }


    /**
     * 选择指定页签
     *
     * @param plugin
     * @param tabKey         页签key
     * @param childFormId
     * @param customParams
     */
    static void selectTabPlus(AbstractFormPlugin plugin, String tabKey,
                              String childFormId, Map<String, Object> customParams) {
        IPageCache pageCache = plugin.getPageCache();
        // A blank page id means no child form has been opened in this tab yet.
        String pageId = pageCache.get(tabKey);
        // Text after the prefix, e.g. "tabpage_1001" gives "1001", so the child receives the id as
        // a string.
        String sourceId = StringUtils.substringAfter(tabKey, "tabpage_");
        if (logger.isInfoEnabled()) {
            logger.info("QuotaTabUtils#selectTabPlus#pageId:{}", pageId);
        }
        // The child form is opened only once per tab; later selections just switch to the existing
        // page.
        if (StringUtils.isBlank(pageId)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(childFormId);
            parameter.getOpenStyle().setTargetKey(tabKey);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getCustomParams().putAll(customParams);
            parameter.setCustomParam("currentQuotaSourceId", sourceId);
            // The page id is stored before showForm so later selections reuse the page and
            // reloadTabs can find and close it.
            pageCache.put(tabKey, parameter.getPageId());
            plugin.getView().showForm(parameter);
        }
        // Recorded on every selection, reused tab or not, so reloadTabs and the caller know which
        // source is active.
        pageCache.put("currentQuotaSourceId", sourceId);
    }

    /**
     * 选择指定页签
     *
     * @param plugin
     * @param event
     * @param childFormId
     * @param customParams
     */
    static void selectTab(AbstractFormPlugin plugin, TabSelectEvent event,
                          String childFormId, Map<String, Object> customParams) {
        IPageCache pageCache = plugin.getPageCache();
        // Same steps as selectTabPlus, with the tab key taken from the select event.
        String tabKey = event.getTabKey();
        String pageId = pageCache.get(tabKey);
        String sourceId = StringUtils.substringAfter(tabKey, "tabpage_");
        if (logger.isInfoEnabled()) {
            logger.info("QuotaTabUtils#selectTab#pageId:{}", pageId);
        }
        if (StringUtils.isBlank(pageId)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(childFormId);
            parameter.getOpenStyle().setTargetKey(tabKey);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getCustomParams().putAll(customParams);
            parameter.setCustomParam("currentQuotaSourceId", sourceId);
            pageCache.put(tabKey, parameter.getPageId());
            plugin.getView().showForm(parameter);
        }
        pageCache.put("currentQuotaSourceId", sourceId);
    }

    /**
     * 重新加载页签,清除原有缓存页面
     *
     * @param plugin
     */
    static void reloadTabs(AbstractFormPlugin plugin) {
        IFormView view = plugin.getView();
        // The id list placed into the show parameter when the tabs were built.
        List<Object> sourceIds = view.getFormShowParameter().getCustomParam("sourceIds");
        IPageCache pageCache = view.getPageCache();
        for (Object sourceId : sourceIds) {
            String tabKey = getTabKey(sourceId);
            String pageId = pageCache.get(tabKey);
            // 清空缓存
            pageCache.remove(tabKey);
            if (StringUtils.isBlank(pageId)) {
                continue;
            }
            // The child is looked up by its stored page id and may already be gone, hence the null
            // check.
            IFormView childView = view.getView(pageId);
            // 清理子页面
            if (childView != null) {
                childView.close();
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("QuotaTabUtils#reloadTabs");
        }
        // Reselects the last active tab, e.g. cache value "1001" gives "tabpage_1001". The plugin
        // must implement TabSelectListener or the cast fails.
        String currentSourceId = pageCache.get("currentQuotaSourceId");
        String currentTabKey = getTabKey(currentSourceId);
        Tab tab = view.getControl("tabap");
        tab.addTabSelectListener((TabSelectListener) plugin);
        tab.selectTab(currentTabKey);
    }

    /**
     * tab页签key
     *
     * @param sourceId
     * @return
     */
    static String getTabKey(Object sourceId) {
        // Plain concatenation, so a null id gives "tabpage_null".
        return "tabpage_" + sourceId;
    }

    /**
     * 缓存列表过滤条件
     *
     * @param view
     * @param params
     */
    static void cacheQuotaListMobFilter(IFormView view, Map<String, Object> params) {
        // Null or empty params leave the cache untouched.
        if (MapUtils.isEmpty(params)) {
            return;
        }
        IPageCache pageCache = view.getPageCache();
        String cacheStr = pageCache.get("quotalistmobfilter");
        // New values overwrite cached ones with the same key, e.g. cached {a:1} merged with
        // {a:2,b:3} gives {a:2,b:3}.
        Map<String, Object> cacheParams = StringUtils.isBlank(cacheStr) ?
                Maps.newHashMap() : SerializationUtils.fromJsonString(cacheStr, Map.class);
        cacheParams.putAll(params);
        pageCache.put("quotalistmobfilter", SerializationUtils.toJsonString(cacheParams));
    }
}
