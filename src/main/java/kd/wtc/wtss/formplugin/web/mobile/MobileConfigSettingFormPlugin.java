/*
 * Lets a mobile user choose which summary statistics appear in a "show" card list by moving items
 * between that list and two pools: items with datatype "0" go to the times pool and all others to
 * the duration pool. On bind, the custom parameters pick one of two loaders, a period-based query
 * or a quota-config query, and each fills three JSON lists in the page cache plus three matching
 * card entries. Each row tap moves one item, rewrites the cache and keeps the entry rows in step.
 * Saving reads the cached show list, checks its size and hands it to the update service. The
 * cached lists and the entry rows must stay index-aligned, because one row index is used on both.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.common.constants.QTSchemeConstants;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/**
 *移动端‘常用配置’的统计详情配置界面插件，允许用户自定义显示的统计信息
 *
 */
public class MobileConfigSettingFormPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    /**
     * Registers this plugin for row clicks on all three card entries and for clicks on the save
     * button; entryRowClick uses the card entry key to tell which list was tapped.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        CardEntry showContainer = getView().getControl("showentryentity");
        showContainer.addRowClickListener(this);
        CardEntry timesContainer = getView().getControl("timesentryentity");
        timesContainer.addRowClickListener(this);
        CardEntry durationContainer = getView().getControl("durationentryentity");
        durationContainer.addRowClickListener(this);
        addClickListeners(new String[]{"buttonsave"});
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // A teamStaType of "2" selects the period-based loader, and any other value, including
        // absent, selects the quota loader. Nothing loads if there are no custom parameters at
        // all.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (customParams != null){
            String teamStaType = (String) customParams.get("teamStaType");
            if ("2".equals(teamStaType)){
                // cache_attfile_boid arrives as a string and is parsed into a Long, so it must be
                // present and numeric, while boid must already be passed as a Long for the cast.
                String attFileBoid = (String) customParams.get("cache_attfile_boid");
                String periodId = (String) customParams.get("periodId");
                Long boId = (Long)customParams.get("boid");
                initStatisticConfig(periodId, boId, Long.parseLong(attFileBoid));
            }
            else {
                String quotaConfigId = (String) customParams.get("quotaConfigId");
                Long boId = (Long)customParams.get("boid");
                initQTStatisticConfig(quotaConfigId,boId);
            }
        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // All three lists are read back from the page cache on every click, so the cache holds the
        // items and the entry rows only carry their display names.
        CardEntry cardEntry = (CardEntry) evt.getSource();
        List<SummaryConfDetail> showConfDetail = SerializationUtils.fromJsonStringToList(getView().getPageCache().get("cache_id_show"), SummaryConfDetail.class);
        List<SummaryConfDetail> timesConfDetail = SerializationUtils.fromJsonStringToList(getView().getPageCache().get("cache_id_times"), SummaryConfDetail.class);
        List<SummaryConfDetail> durationConfDetail = SerializationUtils.fromJsonStringToList(getView().getPageCache().get("cache_id_duration"), SummaryConfDetail.class);
        //如果行点击事件发生在常用配置区域
        if (StringUtils.equals("showentryentity", cardEntry.getKey())) {
            String showctrl = (String) getModel().getValue("showctrl");
            //如果系统配置里面设置不允许手动调整，或不存在当前行对应的内容，则直接返回，不允许修改配置
            if (StringUtils.equals(showctrl, "1") || evt.getRow() >= showConfDetail.size()) {
                return;
            }
            // 删除当前行对应内容
            SummaryConfDetail remove = showConfDetail.remove(evt.getRow());
            //再判断remove内容的数据类型， 如果是次数类型
            if (StringUtils.equals(remove.getDatatype(), "0")) {
                // 添加到次数配置中
                timesConfDetail.add(remove);
                // The new row is appended at the end, just as add() appends to the list, so the
                // row index and the list index stay equal.
                int ret = getModel().createNewEntryRow("timesentryentity");
                getModel().setValue("timestextfield",remove.getName(),ret);
            } else {
                // 添加到时长配置中
                durationConfDetail.add(remove);
                int ret = getModel().createNewEntryRow("durationentryentity");
                getModel().setValue("durationtextfield",remove.getName(),ret);
            }
            // Deleting the model row at the same index as the list removal keeps the show entry
            // aligned with cache_id_show.
            getModel().deleteEntryRow("showentryentity",evt.getRow());
        } else {
            //如果显示信息数量已经满了，不允许继续添加信息
            if (!CollectionUtils.isEmpty(showConfDetail) &&
                    showConfDetail.size() >= QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE) {
                getView().showMessage(ResManager.loadKDString("显示配置不允许超过{0}个。",
                        "MobileConfigSettingFormPlugin_0", "wtc-wtss-formplugin", QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE));
                return;
            }
            //如果点击的是次数配置区域
            if (StringUtils.equals("timesentryentity", cardEntry.getKey()) && evt.getRow() < timesConfDetail.size()) {
                SummaryConfDetail remove = timesConfDetail.remove(evt.getRow());
                showConfDetail.add(remove);
                getModel().deleteEntryRow("timesentryentity",evt.getRow());
                int ret = getModel().createNewEntryRow("showentryentity");
                getModel().setValue("showtextfield",remove.getName(),ret);
            }
            //如果点击的是时长配置区域
            else if (StringUtils.equals("durationentryentity", cardEntry.getKey()) && evt.getRow() < durationConfDetail.size()) {
                SummaryConfDetail remove = durationConfDetail.remove(evt.getRow());
                showConfDetail.add(remove);
                getModel().deleteEntryRow("durationentryentity",evt.getRow());
                int ret = getModel().createNewEntryRow("showentryentity");
                getModel().setValue("showtextfield",remove.getName(),ret);
            }
        }
        //将更新完成的数据放到缓存中
        getView().getPageCache().put("cache_id_show", SerializationUtils.toJsonString(showConfDetail));
        getView().getPageCache().put("cache_id_times", SerializationUtils.toJsonString(timesConfDetail));
        getView().getPageCache().put("cache_id_duration", SerializationUtils.toJsonString(durationConfDetail));
        //调整界面中弹性容器的显示状态
        setFlexState(timesConfDetail, durationConfDetail);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        //点击保存
        if (HRStringUtils.equals("buttonsave", key)){
            saveConfig();
        }
    }

    /**
     * Period-based loader: it queries the summary configuration by user, person attendance period,
     * mobile scheme and attendance file, then seeds the cache and the entries.
     */
    private void initStatisticConfig(String personAttPeriodId, Long mobileSchemeId, Long attFileBid) {
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryInfo(
                userId, "A", personAttPeriodId, mobileSchemeId, 1, attFileBid);

        // Runs before the sourceId check, so the rule cache is set even when no configuration is
        // returned.
        MobileHomePageBusiness.getInstance().setSchRuleCache(getView(), userId);

        // Without a sourceId nothing is cached and the entries stay empty. cache_id_source then
        // stays unset, so saveConfig never calls update for this view.
        if (!summaryConfig.containsKey("sourceId")) {
            return;
        }

        Long sourceId = (Long) summaryConfig.get("sourceId");
        // Stored as a string because the page cache holds strings; saveConfig parses it back with
        // Long.parseLong.
        getView().getPageCache().put("cache_id_source", String.valueOf(sourceId));

        List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
        List<SummaryConfDetail> timesSummary = (List<SummaryConfDetail>) summaryConfig.get("otherTimes");
        List<SummaryConfDetail> durationSummary = (List<SummaryConfDetail>) summaryConfig.get("otherDuration");

        getView().getPageCache().put("cache_id_show", SerializationUtils.toJsonString(showSummary));
        getView().getPageCache().put("cache_id_times", SerializationUtils.toJsonString(timesSummary));
        getView().getPageCache().put("cache_id_duration", SerializationUtils.toJsonString(durationSummary));

        IDataModel model = getModel();
        if (!CollectionUtils.isEmpty(showSummary)) {
            // Rows are batch-created and then filled by index 0..n-1, which assumes the entry
            // starts empty so that row i matches list item i.
            model.batchCreateNewEntryRow("showentryentity", showSummary.size());
            for (int index = 0; index < showSummary.size(); index++){
                model.setValue("showtextfield", showSummary.get(index).getName(), index);
                // An adjustable item gets showctrl "0" and a fixed one gets "1"; entryRowClick
                // refuses to move a show row out when showctrl is "1".
                if (showSummary.get(index).isAdjustment()){
                    model.setValue("showctrl", "0", index);
                }else {
                    model.setValue("showctrl", "1", index);
                }
            }
        }
        if (!CollectionUtils.isEmpty(timesSummary)) {
            model.batchCreateNewEntryRow("timesentryentity", timesSummary.size());
            for (int index = 0; index < timesSummary.size(); index++){
                model.setValue("timestextfield", timesSummary.get(index).getName(), index);
            }
        }
        if (!CollectionUtils.isEmpty(durationSummary)) {
            model.batchCreateNewEntryRow("durationentryentity", durationSummary.size());
            for (int index = 0; index < durationSummary.size(); index++){
                model.setValue("durationtextfield", durationSummary.get(index).getName(), index);
            }
        }

        setFlexState(timesSummary, durationSummary);

    }

    /**
     * Quota loader: it follows the same fill pattern but is keyed by the quota configuration id,
     * and it returns before touching the cache when that id is empty.
     */
    private void initQTStatisticConfig(String quotaConfigId, Long boId) {
        if (HRStringUtils.isEmpty(quotaConfigId)){
            return;
        }
        // The id must be numeric, because Long.valueOf throws NumberFormatException otherwise.
        Long configId = Long.valueOf(quotaConfigId);
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        MobileHomePageBusiness.getInstance().setSchRuleCache(getView(), userId);
        // Unlike the period loader, the source id is cached before the query and whatever the
        // query returns, so a later save will call update.
        getView().getPageCache().put("cache_id_source", quotaConfigId);

        Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().queryQT(
                userId, "A", configId, 1);

        List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) summaryConfig.get("show");
        List<SummaryConfDetail> timesSummary = (List<SummaryConfDetail>) summaryConfig.get("otherTimes");
        List<SummaryConfDetail> durationSummary = (List<SummaryConfDetail>) summaryConfig.get("otherDuration");

        getView().getPageCache().put("cache_id_show", SerializationUtils.toJsonString(showSummary));
        getView().getPageCache().put("cache_id_times", SerializationUtils.toJsonString(timesSummary));
        getView().getPageCache().put("cache_id_duration", SerializationUtils.toJsonString(durationSummary));

        IDataModel model = getModel();
        if (!CollectionUtils.isEmpty(showSummary)) {
            model.batchCreateNewEntryRow("showentryentity", showSummary.size());
            for (int index = 0; index < showSummary.size(); index++){
                model.setValue("showtextfield", showSummary.get(index).getName(), index);
                if (showSummary.get(index).isAdjustment()){
                    model.setValue("showctrl", "0", index);
                }else {
                    model.setValue("showctrl", "1", index);
                }
            }
        }
        if (!CollectionUtils.isEmpty(timesSummary)) {
            model.batchCreateNewEntryRow("timesentryentity", timesSummary.size());
            for (int index = 0; index < timesSummary.size(); index++){
                model.setValue("timestextfield", timesSummary.get(index).getName(), index);
            }
        }
        if (!CollectionUtils.isEmpty(durationSummary)) {
            model.batchCreateNewEntryRow("durationentryentity", durationSummary.size());
            for (int index = 0; index < durationSummary.size(); index++){
                model.setValue("durationtextfield", durationSummary.get(index).getName(), index);
            }
        }

        setFlexState(timesSummary, durationSummary);

    }

    /**
     * Saving requires between 1 and WTSS_QT_MAX_SHOW_SIZE items in the cached show list. Either
     * violation shows an error notification and keeps the view open.
     */
    private void saveConfig() {
        List<SummaryConfDetail> showConfDetail = SerializationUtils.fromJsonStringToList(getView().getPageCache().get("cache_id_show"), SummaryConfDetail.class);
        if (CollectionUtils.isEmpty(showConfDetail)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请至少选择一个常用配置。", "MobileConfigSettingFormPlugin_1", "wtc-wtss-formplugin", new Object[0]));
            return;
        }
        // This uses > while the row click blocks at >=, so clicks stop adding at exactly the
        // maximum and save accepts exactly the maximum.
        if(showConfDetail.size()> QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE){
            getView().showErrorNotification(ResManager.loadKDString("显示配置不允许超过{0}个。",
                    "MobileConfigSettingFormPlugin_0", "wtc-wtss-formplugin", QTSchemeConstants.WTSS_QT_MAX_SHOW_SIZE));
            return ;
        }

        // Update runs only when a loader cached a source id, but the view closes in either case.
        if (getView().getPageCache().get("cache_id_source") != null){
            long sourceId = Long.parseLong(getView().getPageCache().get("cache_id_source"));
            // cache_id_scheme and cache_id_rule must already be in the page cache, because
            // parseLong on a missing value throws.
            long schemeId = Long.parseLong(getView().getPageCache().get("cache_id_scheme"));
            long ruleId = Long.parseLong(getView().getPageCache().get("cache_id_rule"));
            Long userId = MobileCommonServiceHelper.getInstance().getUserId();
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            // The same teamStaType that chose the loader is passed to update.
            String teamStaType = (String) customParams.get("teamStaType");
            SummaryConfigDetailService.getInstance().update(userId, schemeId, ruleId, sourceId,
                    showConfDetail, 1,teamStaType);
        }
        getView().close();
    }

    /**
     * Toggles panels from the current contents. The show panel or its placeholder depends on the
     * show entry's row count. The others container or its placeholder depends on whether both
     * pools are empty, and each pool's own panel depends on its list. For example, 2 times items
     * and no duration items show flexothers and flextimes and hide flexduration and flexpanelap4.
     */
    private void setFlexState(List<SummaryConfDetail> timesSummary, List<SummaryConfDetail> durationSummary) {
        // The show section is judged by the model's row count, while the other three checks use
        // the passed lists.
        if (getModel().getEntryRowCount("showentryentity") > 0){
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap3"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
        }else{
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap3"});
        }
        if (CollectionUtils.isEmpty(timesSummary) && CollectionUtils.isEmpty(durationSummary)){
            getView().setVisible(Boolean.FALSE, new String[]{"flexothers"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap4"});
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{"flexothers"});
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap4"});
        }
        if (CollectionUtils.isEmpty(timesSummary)){
            getView().setVisible(Boolean.FALSE, new String[]{"flextimes"});
        }else{
            getView().setVisible(Boolean.TRUE, new String[]{"flextimes"});
        }
        if (CollectionUtils.isEmpty(durationSummary)){
            getView().setVisible(Boolean.FALSE, new String[]{"flexduration"});
        }else{
            getView().setVisible(Boolean.TRUE, new String[]{"flexduration"});
        }
    }
}
