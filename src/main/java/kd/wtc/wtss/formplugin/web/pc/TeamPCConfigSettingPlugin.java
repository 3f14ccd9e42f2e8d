/*
 * Lets the user choose which attendance metrics are shown for a team view and saves that choice.
 * Before binding, it reads ruleid, configtype and applyLayout from the form's custom parameters
 * and loads the shown and other metric lists. It fills the entryentity grid with shown entries
 * first, then greys out shown rows that are not adjustable. Every property change and the confirm
 * button pass through checkShowmetric, which caps the number of ticked rows according to the
 * source parameter. On confirm, the ticked dataid values are saved, the result map with op set to
 * the button key goes back to the parent view, and the dialog closes.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryTeamConfigDetailService;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

public class TeamPCConfigSettingPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    private static final Log LOG = LogFactory.getLog(TeamPCConfigSettingPlugin.class);


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both buttons get listeners, but click only acts on btndetermine.
        this.addClickListeners(new String[]{"btndetermine"});
        this.addClickListeners(new String[]{"btncancel"});
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // With no custom parameters nothing is loaded, so the grid stays empty and no rows are
        // greyed out.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams != null) {
            long ruleId = this.getRuleId(customParams);
            String configType = (String) customParams.get("configtype");
            //获取用来判断展示的考勤数据范围还是明细的字段
            String applyLayout = (String) customParams.get("applyLayout");
            //初始化组员的考勤统计设置信息
            this.initStatisticConfig(ruleId, configType, applyLayout);
            // This runs after initStatisticConfig, so the rows exist and index i is the grid row
            // index used by setEnable.
            DynamicObjectCollection dynObjColl = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            //已显示且不可调整的指标置灰
            for (int i = 0; i < dynObjColl.size(); i++) {
                boolean shown = dynObjColl.get(i).getBoolean("showmetric");
                boolean adjFlag = dynObjColl.get(i).getBoolean("adjustment");
                if (shown && !adjFlag) {
                    // Only the showmetric cell of that single row is disabled, so a metric that is
                    // shown and not adjustable cannot be unticked; every other row stays editable.
                    this.getView().setEnable(Boolean.FALSE, i, "showmetric");
                }
            }

        }

    }

    /**
     * A missing ruleid falls back to "0" and gives 0; otherwise the value is read as a decimal
     * string, so "1001" gives 1001.
     */
    private long getRuleId(Map<String, Object> customParams) {
        if (customParams == null) {
            return 0;
        }
        String ruleStr = customParams.get("ruleid") != null ?
                (String) customParams.get("ruleid") : "0";
        return Long.parseLong(ruleStr);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        //点击中间确定按钮
        if (HRStringUtils.equals("btndetermine", key)) {
            LOG.info("pcteammobilehomeconfig.click.starttime: {}}", System.currentTimeMillis());
            // If the limit is exceeded, checkShowmetric has already shown the error, and returning
            // here leaves the dialog open with nothing saved.
            if (!this.checkShowmetric()) {
                return;
            }
            // The map is passed into the service update call inside saveConfig, and op is added
            // only after that call.
            Map<String, String> returnData = new HashMap<>(16);
            //保存勾选的数据
            this.saveConfig(returnData);
            LOG.info("pcteammobilehomeconfig.click.saveConfig.endtime: {}}", System.currentTimeMillis());
            returnData.put("op", key);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Each change re-checks the tick limit. If the change pushed the count over the cap, the
        // changed property on the first changed row is set back to false. For example, with source
        // "2" and six rows ticked, ticking a seventh gives 7 > 6, so that tick is undone.
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        if (null == changeSet || changeSet.length == 0) {
            return;
        }
        if (!this.checkShowmetric()) {
            this.getModel().setValue(propName, Boolean.FALSE, changeSet[0].getRowIndex());
            return;
        }
        // When the page cache holds datachange "true" and showmetric changed, the row at the
        // cached dataindex is forced to the cached fieldvalue. The flag is then reset to "false",
        // so this override applies only once per flag. dataindex must parse as an int.
        if (this.getView().getPageCache().get("datachange") != null
                && this.getView().getPageCache().get("datachange").equals("true")) {
            if (propName.equals("showmetric")) {
                if (this.getView().getPageCache().get("fieldvalue") != null
                        && this.getView().getPageCache().get("fieldvalue").equals("true")) {
                    this.getModel().setValue(propName,
                            Boolean.TRUE, Integer.parseInt(this.getView().getPageCache().get("dataindex")));
                } else {
                    this.getModel().setValue(propName,
                            Boolean.FALSE, Integer.parseInt(this.getView().getPageCache().get("dataindex")));
                }
                this.getView().getPageCache().put("datachange", "false");
            }
        }
    }

    /**
     * 初始统计项目设置的明细数据
     */
    private void initStatisticConfig(Long ruleId, String configType, String applyLayout) {
        // applyLayout "1" and "2" are passed through unchanged, and any other value is sent as
        // "3". The third argument is always "2", and the same mapping is repeated in saveConfig.
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        Map<String, Object> staConfig;
        if (applyLayout.equals("1")) {
            staConfig = SummaryTeamConfigDetailService.getInstance().
                    queryTeamStaConfigList(userId, ruleId, "2", configType, "1");
        } else if (applyLayout.equals("2")) {
            staConfig = SummaryTeamConfigDetailService.getInstance().
                    queryTeamStaConfigList(userId, ruleId, "2", configType, "2");
        } else {
            staConfig = SummaryTeamConfigDetailService.getInstance().
                    queryTeamStaConfigList(userId, ruleId, "2", configType, "3");
        }

        // Caches the rule id for the team schedule against this view.
        MobileHomePageBusiness.getInstance().setTeamSchRuleCache(this.getView(), ruleId);
        List<AttDataSourceModel> staDisCon = (List<AttDataSourceModel>) staConfig.get("show");
        List<AttDataSourceModel> staOthersCon = (List<AttDataSourceModel>) staConfig.get("others");
        // Both lists are serialized separately before the addAll below changes staDisCon, so the
        // cache keeps the shown and other lists apart.
        this.getView().getPageCache().put("cache_attshow", SerializationUtils.toJsonString(staDisCon));
        this.getView().getPageCache().put("cache_attother", SerializationUtils.toJsonString(staOthersCon));
        // Shown entries come first and the others after, which fixes the grid row order.
        staDisCon.addAll(staOthersCon);
        createConfigEntry(staDisCon);
    }

    /**
     * 创建配置信息明细
     *
     * @param staDisCon 要显示的配置集合
     */
    private void createConfigEntry(List<AttDataSourceModel> staDisCon) {
        IDataModel model = this.getModel();
        if (!CollectionUtils.isEmpty(staDisCon)) {
            // All rows are created in one batch, then filled by index 0..size-1 in list order.
            model.batchCreateNewEntryRow("entryentity", staDisCon.size());
            for (int index = 0; index < staDisCon.size(); index++) {
                model.setValue("indexname", staDisCon.get(index).getAttDataSourceName(), index);
                model.setValue("showmetric", staDisCon.get(index).isDisplay(), index);
                model.setValue("dataid", staDisCon.get(index).getAttDataSourceId(), index);
                model.setValue("adjustment", staDisCon.get(index).isAdjustment(), index);
            }

        }
    }

    /**
     * 保存配置信息
     */
    private void saveConfig(Map<String, String> returnData) {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).
                getDynamicObjectCollection("entryentity");
        // Only ticked rows are kept, and each carries just its dataid, in grid order.
        List<AttDataSourceModel> attDisConfig = new ArrayList<>(dynamicObjectCollection.size());
        for (DynamicObject row : dynamicObjectCollection) {
            if (row.getBoolean("showmetric")) {
                AttDataSourceModel attDataSourceModel = new AttDataSourceModel();
                attDataSourceModel.setAttDataSourceId(row.getLong("dataid"));
                attDisConfig.add(attDataSourceModel);
            }
        }
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        // The scheme id passed to update is always 0.
        long schemeId = 0;
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        long ruleId = this.getRuleId(customParams);
        String configType = (String) customParams.get("configtype");
        String teamStaType;
        // A configtype of "A" maps to "1", and every other value maps to "2".
        if (configType.equals("A")) {
            teamStaType = "1";
        } else {
            teamStaType = "2";
        }
        String applyLayout = (String) customParams.get("applyLayout");
        // Uses the same layout mapping as initStatisticConfig; the seventh argument is always "2".
        if (applyLayout.equals("1")) {
            SummaryTeamConfigDetailService.getInstance().update(userId,
                    schemeId, ruleId, attDisConfig, teamStaType, "1", "2", returnData);
        } else if (applyLayout.equals("2")) {
            SummaryTeamConfigDetailService.getInstance().update(userId,
                    schemeId, ruleId, attDisConfig, teamStaType, "2", "2", returnData);

        } else {
            SummaryTeamConfigDetailService.getInstance().update(userId,
                    schemeId, ruleId, attDisConfig, teamStaType, "3", "2", returnData);
        }
    }

    /**
     * 校验可以显示指标数量
     */
    private boolean checkShowmetric() {
        //显示指标数量
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Counts rows whose showmetric reads as the string "true"; only the count is used
        // afterwards.
        List<String> showList = Lists.newArrayListWithCapacity(10);
        for (DynamicObject dynamicObject : entryEntity) {
            String showMetric = dynamicObject.getString("showmetric");
            if ("true".equals(showMetric)) {
                showList.add(showMetric);
            }
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String source = (String) customParams.get("source");
        // Source "1" allows at most 12 ticked rows, "2" and "3" allow at most 6, and any other
        // source has no cap. For example, 13 ticks under source "1" gives 13 > 12, so an error is
        // shown and false is returned.
        if ("1".equals(source)) {
            // 1  为考勤数据配置当前选中的个数
            if (showList.size() > 12) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("显示指标最多支持%s个。", "TeamPCConfigSettingPlugin_3",
                                "wtc-wtss-formplugin", 12));
                return false;
            }
        } else if ("2".equals(source) || "3".equals(source)) {
            // 2、3  为明细配置当前选中的个数
            if (showList.size() > 6) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("显示指标最多支持%s个。", "TeamPCConfigSettingPlugin_3",
                                "wtc-wtss-formplugin", 6));
                return false;
            }
        }

        return true;
    }
}
