/*
 * Drives a settings form where the user moves indicator cards between a "shown" and a "not shown"
 * card entry for three groups: daily statistics, attendance-period statistics and quota ("qt"). On
 * load, beforeBindData reads the scheme, attendance file and user, picks the starting tab from
 * configtype, and fills all three groups from SchemaServiceHelper and SummaryConfigDetailService.
 * tabSelected switches panel visibility and loads a group only when that group's init flag is
 * absent from the page cache. Each icon click calls setCardChange, which moves the current card to
 * the opposite entry and sets the "haveChange" cache flag. The confirm button calls processSet,
 * which checks the shown lists, writes each group's shown ids through updatePC with statistic type
 * "1", "2" or "3", clears the flag and closes the view.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.constants.PersonHomePCConstants;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人首页PC端展示设置
 */
public class PersonPCConfigSettingPlugin extends AbstractMobFormPlugin implements RowClickEventListener, TabSelectListener, PersonHomePCConstants {
    /**
     * Used only in initPreDetail, to log the start and end of the period-statistics query.
     */
    private static final Log LOG = LogFactory.getLog(PersonPCConfigSettingPlugin.class);


    /**
     * The seven keys are the show and hide icons of the three groups plus the confirm button. The
     * tab listener drives the lazy loading in tabSelected.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 注册监听事件
        this.addClickListeners(new String[]{"unshowicon", "showicon", "btnok", "unshowiconpre", "showiconpre","showiconqt","unshowiconqt"});
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    /**
     * setCardChange takes the source entry, text and id keys first and the target keys second.
     * initDayDetail puts "unshowicon" on rows of the shown entry, so clicking it moves a card from
     * shown to not shown, and "showicon" moves a card the other way; the "pre" and "qt" keys
     * follow the same pattern.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("unshowicon".equals(key)) {
            setCardChange("showentryentity", "showtext", "showid", "unshowentryentity", "unshowtext", "unshowid");
        } else if ("showicon".equals(key)) {
            setCardChange("unshowentryentity", "unshowtext", "unshowid", "showentryentity", "showtext", "showid");
        } else if ("showiconpre".equals(key)) {
            // 考勤期间指标
            setCardChange("unshowentryentitypre", "unshowtextpre", "unshowidpre", "showentryentitypre", "showtextpre", "showidpre");
        } else if ("unshowiconpre".equals(key)) {
            // 考勤期间指标
            setCardChange("showentryentitypre", "showtextpre", "showidpre", "unshowentryentitypre", "unshowtextpre", "unshowidpre");
        } else if ("btnok".equals(key)) {
            // These expect Long custom params. processSet takes primitive long for userId
            // and ruleId, so a missing rule id fails on unboxing; schemeId stays a nullable Long.
            Long ruleId = this.getView().getFormShowParameter().getCustomParam("cache_rule_id");
            Long schemeId = this.getView().getFormShowParameter().getCustomParam("cache_schemeId_id");
            Long userId = MobileCommonServiceHelper.getInstance().getUserId();
            processSet(schemeId, userId, ruleId);
        }else if("showiconqt".equals(key)){
            setCardChange("unshowentryentityqt", "unshowtextqt", "unshowidqt", "showentryentityqt", "showtextqt", "showidqt");
        }else if("unshowiconqt".equals(key)){
            setCardChange("showentryentityqt", "showtextqt", "showidqt", "unshowentryentityqt", "unshowtextqt", "unshowidqt");
        }
    }

    /**
     * Only setCardChange puts "haveChange", so if no card was moved the view closes without
     * writing anything.
     */
    private void processSet(Long schemeId, long userId, long ruleId) {
        String haveChange = this.getPageCache().get("haveChange");
        if (HRStringUtils.isEmpty(haveChange)) {
            this.getView().close();
            return;
        }
        DynamicObjectCollection showEntryEntityCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("showentryentity");
        DynamicObjectCollection showEntryEntityPreCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("showentryentitypre");
        DynamicObjectCollection showEntryEntityQTCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("showentryentityqt");

        // Both quota entries are empty when initQTDetail got no data and hid the quota tab; the
        // quota group is then left out of both the check and the save.
        boolean quotaConfigIsEmpty = CollectionUtils.isEmpty(getModel().getEntryEntity("showentryentityqt")) && CollectionUtils.isEmpty(getModel().getEntryEntity("unshowentryentityqt"));
        // The quota shown list must be non-empty only when a scheme id was passed and the quota
        // group has cards. For example, with schemeId 5, two quota cards not shown and none shown,
        // this is true and the save stops with the error.
        boolean quotaShowEntryIsEmpty = schemeId != null && !quotaConfigIsEmpty && CollectionUtils.isEmpty(showEntryEntityQTCollection);

        if (CollectionUtils.isEmpty(showEntryEntityCollection) || CollectionUtils.isEmpty(showEntryEntityPreCollection) || quotaShowEntryIsEmpty) {
            this.getView().showErrorNotification(ResManager.loadKDString("请至少选择一个常用指标。", "PersonPCConfigSettingPlugin_0", "wtc-wtss-formplugin", new Object[0]));
            return;
        }

        // The groups are saved in order: daily, then period, then quota. If one of them throws,
        // "haveChange" is not removed and the view stays open.
        processDateDailyData(schemeId, userId, ruleId, showEntryEntityCollection);

        processPeriodData(schemeId, userId, ruleId, showEntryEntityPreCollection);

        if(!quotaConfigIsEmpty){
            processQTData(schemeId, userId, ruleId, showEntryEntityQTCollection);
        }

        this.getPageCache().remove("haveChange");
        this.getView().close();

    }

    /**
     * SerializationUtils serialises the non-blank "showidqt" values as a JSON array. The quota
     * config id comes from the rule that the scheme resolves with "A", and the ids are saved with
     * statistic type "3".
     */
    private void processQTData(Long schemeId, long userId, long ruleId, DynamicObjectCollection showEntryEntityQTCollection) {
        String showIds = SerializationUtils.toJsonString(showEntryEntityQTCollection.stream().map(dy -> dy.getString("showidqt")).filter(StringUtils::isNotBlank).toArray());
        DynamicObject queryRule = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A");
        DynamicObject quotaConfig = queryRule.getDynamicObject("quotaconfig");
        long configId = quotaConfig.getLong("id");
        SummaryConfigDetailService.getInstance().updatePC(userId, schemeId, ruleId, configId, showIds,"3");
    }

    /**
     * Builds the id list by hand as a bracketed, comma-separated string. For example, ids 101 and
     * 102 give "[101,102," before the cut, then "[101,102", and "]" is added at the call. The ids
     * are saved against the rule's daily detail config with type "1".
     */
    private void processDateDailyData(Long schemeId, long userId, long ruleId, DynamicObjectCollection showEntryEntityCollection) {
        StringBuilder showList = new StringBuilder("[");
        for (DynamicObject dynamicObject : showEntryEntityCollection) {
            // Rows with an empty id are skipped. Each kept id is followed by a comma, and the last
            // one is cut off below.
            if (!"".equals(dynamicObject.getString("showid"))) {
                showList.append(dynamicObject.getString("showid"));
                showList.append(',');
            }
        }
        // Drops the last character, which is the trailing comma left after the last id.
        String showListStr = showList.substring(0, showList.length() - 1);
        // 日统计类型为 1
        String staType = "1";
        DynamicObject queryRule = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A");
        DynamicObject dailyConfig = queryRule.getDynamicObject("dailydetconfig");
        long dailyConfigId = dailyConfig.getLong("id");
        SummaryConfigDetailService.getInstance().updatePC(userId, schemeId, ruleId, dailyConfigId, showListStr + "]", staType);
    }

    /**
     * Works like processDateDailyData but reads "showidpre". The config comes from
     * getPerSumConfigByUser instead of the rule, and the ids are saved with type "2".
     */
    private void processPeriodData(Long schemeId, long userId, long ruleId, DynamicObjectCollection showEntryEntityPreCollection) {
        StringBuilder showList = new StringBuilder("[");
        for (DynamicObject dynamicObject : showEntryEntityPreCollection) {
            if (!"".equals(dynamicObject.getString("showidpre"))) {
                showList.append(dynamicObject.getString("showidpre"));
                showList.append(',');
            }
        }
        String showListStr = showList.substring(0, showList.length() - 1);
        // The config id is taken without a null check, so it relies on a config existing for this
        // scheme and "A".
        DynamicObject perSumConfig = SchemaServiceHelper.getInstance().getPerSumConfigByUser(schemeId, "A");
        long perSumConfigId = perSumConfig.getLong("id");
        String staType = "2";
        SummaryConfigDetailService.getInstance().updatePC(userId, schemeId, ruleId, perSumConfigId, showListStr + "]", staType);
    }

    private void setCardChange(String sourceEntryKey, String sourceTextKey, String sourceIdKey, String targetEntryKey,
                               String targetTextKey, String targetIdKey) {
        // The flag is set before the move, which lets processSet tell that the user changed
        // something.
        this.getPageCache().put("haveChange", "true");
        // Works on the current row of the source entry, which is the card that holds the clicked
        // icon.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(sourceEntryKey);
        String cardText = (String) this.getModel().getValue(sourceTextKey, rowIndex);
        // The id is read as a String and parsed to a long, then written to the target row as that
        // long.
        long cardId = Long.parseLong((String) this.getModel().getValue(sourceIdKey, rowIndex));
        this.getModel().deleteEntryRow(sourceEntryKey, rowIndex);
        // The one new row is appended at the end of the target entry. If the target had 3 rows, it
        // now has 4, and text and id go into index 3 (size - 1).
        this.getModel().batchCreateNewEntryRow(targetEntryKey, 1);
        DynamicObjectCollection dynamicObjects = this.getModel().getDataEntity(true).getDynamicObjectCollection(targetEntryKey);
        this.getModel().setValue(targetTextKey, cardText, dynamicObjects.size() - 1);
        this.getModel().setValue(targetIdKey, cardId, dynamicObjects.size() - 1);
    }

    /**
     * configType "A", "B" or "C" picks the starting tab and which panels are visible. All three
     * tabs' entries are still loaded below. The "dayinit", "preinit" and "qtinit" flags set here
     * stop tabSelected from loading those tabs a second time.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The ids arrive as Long custom params. attFileBoid is used only by the period-statistics
        // load.
        Long schemeId = this.getView().getFormShowParameter().getCustomParam("cache_schemeId_id");
        Long attFileBoid = this.getView().getFormShowParameter().getCustomParam("cache_attfile_boid");
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        String configType = this.getView().getFormShowParameter().getCustomParam("configtype");
        // For "A" no tab is activated, and only the daily panels are made visible. A configType
        // other than "A", "B" or "C" sets no init flag and changes no visibility, so the first
        // selection of any tab loads that group again.
        if("A".equals(configType)){
            //日常统计
            this.getPageCache().put("dayinit","1");
            this.getView().setVisible(Boolean.TRUE, "flexdayunshow", "flexdayshow");
            this.getView().setVisible(Boolean.FALSE, "flexpreshow", "flexpreunshow", "flexqtshow", "flexqtunshow");
        }else if("B".equals(configType)){
            //考勤期间统计
            Tab tab = this.getControl("tabap");
            tab.activeTab("pertabpage");
            this.getView().setVisible(Boolean.FALSE, "flexdayunshow", "flexdayshow","flexqtshow", "flexqtunshow");
            this.getView().setVisible(Boolean.TRUE, "flexpreshow","flexpreunshow");
            this.getPageCache().put("preinit","1");
        }else if("C".equals(configType)){
            Tab tab = this.getControl("tabap");
            tab.activeTab("qttabpage");
            this.getView().setVisible(Boolean.TRUE, "flexqtshow", "flexqtunshow");
            this.getView().setVisible(Boolean.FALSE, "flexdayunshow", "flexdayshow", "flexpreshow", "flexpreunshow");
            this.getPageCache().put("qtinit","1");
        }
        //日常统计数据
        this.initDayDetail(schemeId, userId);
        // 初始化考勤期间指标数据
        this.initPreDetail(schemeId, userId, attFileBoid);
        // 初始化定额数据
        this.initQTDetail(schemeId, userId);
    }

    /**
     * Every branch sets the panels first, so switching tabs always updates what is visible. Only
     * the load is skipped when the tab's init flag is already in the page cache. For example, with
     * configType "B" the "preinit" flag is set, so selecting "pertabpage" only swaps panels, while
     * the first selection of "daytabpage" reloads the daily group from the service.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        Long schemeId = this.getView().getFormShowParameter().getCustomParam("cache_schemeId_id");
        Long attFileBoid = this.getView().getFormShowParameter().getCustomParam("cache_attfile_boid");
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        if (tabKey.equals("daytabpage")) {
            this.getView().setVisible(Boolean.TRUE, "flexdayunshow", "flexdayshow");
            this.getView().setVisible(Boolean.FALSE, "flexpreshow", "flexpreunshow", "flexqtshow", "flexqtunshow");
            String dayInit = this.getPageCache().get("dayinit");
            if (dayInit != null) {
                return;
            }
            this.getPageCache().put("dayinit", "1");
            initDayDetail(schemeId, userId);
        } else if (tabKey.equals("pertabpage")) {
            this.getView().setVisible(Boolean.FALSE, "flexdayunshow", "flexdayshow","flexqtshow", "flexqtunshow");
            this.getView().setVisible(Boolean.TRUE, "flexpreshow","flexpreunshow");
            String preinit = this.getPageCache().get("preinit");
            if (preinit != null) {
                return;
            }
            this.getPageCache().put("preinit", "1");
            initPreDetail(schemeId, userId, attFileBoid);
        }else if (tabKey.equals("qttabpage")) {
            this.getView().setVisible(Boolean.FALSE, "flexdayunshow", "flexdayshow", "flexpreshow", "flexpreunshow");
            this.getView().setVisible(Boolean.TRUE, "flexqtshow", "flexqtunshow");
            String qtinit = this.getPageCache().get("qtinit");
            if (qtinit != null) {
                return;
            }
            this.getPageCache().put("qtinit", "1");
            initQTDetail(schemeId, userId);
        }
    }

    private void initQTDetail(Long schemeId, Long userId) {
        // 查出方案下的定额数据源
        Map<String, Object> dataSourcesMap = SchemaServiceHelper.getInstance().getQTDataSourceByScheme(schemeId, "A", userId, "2");
        // 数据为空时隐藏定额页签
        if (MapUtils.isEmpty(dataSourcesMap)) {
            // An empty or missing map hides the quota tab and panels and leaves both quota entries
            // empty. processSet reads that as a quota group with no data.
            this.getView().setVisible(false,"qttabpage","flexqtshow","flexqtunshow");
            return;
        }
        // 显示/收起 图标状态数据
        List<DailySource> showList = (List<DailySource>) dataSourcesMap.get("showList");
        List<DailySource> unShowList = (List<DailySource>) dataSourcesMap.get("unshowList");
        // Rows in the shown entry get the hide icon and rows in the other entry get the show icon.
        // Clicking either one moves the card to the opposite entry.
        setEntryEntity(showList, "showentryentityqt", "showtextqt", "showidqt", "unshowiconqt");
        setEntryEntity(unShowList, "unshowentryentityqt", "unshowtextqt", "unshowidqt", "showiconqt");
    }


    private void initPreDetail(Long schemeId, Long userId, Long attFileBid) {
        // The period id string comes from the caller through "PerAttIdStr". It is passed to the
        // query together with type 2 and the attendance file.
        String personAttPeriodIdStr = this.getView().getFormShowParameter().getCustomParam("PerAttIdStr");
        LOG.info("mobilehome initStatistic query begin...");
        Map<String, Object> summaryConfig = SummaryConfigDetailService.getInstance().
                queryInfo(userId, "A", personAttPeriodIdStr, schemeId, 2, attFileBid);
        LOG.info("mobilehome initStatistic query end...");
        // 显示的常用指标
        List<SummaryConfDetail> showList = (List<SummaryConfDetail>) summaryConfig.get("show");
        // 其他 天数类型
        List<SummaryConfDetail> otherTimes = (List<SummaryConfDetail>) summaryConfig.get("otherTimes");
        // 其他 时长类型
        List<SummaryConfDetail> otherDuration = (List<SummaryConfDetail>) summaryConfig.get("otherDuration");
        // The not-shown list holds the day-count items first and then the duration items, in that
        // order. Capacity 8 is only an initial size.
        List<SummaryConfDetail> unShowList = new ArrayList<>(8);
        unShowList.addAll(otherTimes);
        unShowList.addAll(otherDuration);
        // 设置常用指标实体
        setEntryEntityPre(showList, "showentryentitypre", "showtextpre", "showidpre", "unshowiconpre");
        // 设置其他指标实体
        setEntryEntityPre(unShowList, "unshowentryentitypre", "unshowtextpre", "unshowidpre", "showiconpre");
    }

    /**
     * 初始化日明细数据源
     */
    private void initDayDetail(Long schemeId, Long userId) {
        // 查出所有 图标状态为显示 有权限的考勤统计项目
        Map<String, Object> dataSourcesMap = SchemaServiceHelper.getInstance().getDataSourcesByScheme(this.getView(), schemeId, "A", userId, 2);
        // A null map ends the daily load and leaves the daily entries as they were.
        if (null == dataSourcesMap) {
            return;
        }
        // 显示/收起 图标状态数据
        List<DailySource> showList = (List<DailySource>) dataSourcesMap.get("showList");
        List<DailySource> unShowList = (List<DailySource>) dataSourcesMap.get("unshowList");
        setEntryEntity(showList, "showentryentity", "showtext", "showid", "unshowicon");
        setEntryEntity(unShowList, "unshowentryentity", "unshowtext", "unshowid", "showicon");
    }

    /**
     * 设置日明细实体
     *
     * @param list           数据源
     * @param entryEntityKey 实体key
     * @param textKey        实体名称key
     * @param idKey          实体id key
     * @param iconKey        实体收缩key
     */
    private void setEntryEntity(List<DailySource> list, String entryEntityKey,
                                String textKey, String idKey, String iconKey) {
        // An empty list returns before clearing, so any rows already in the entry stay. Otherwise
        // the entry is rebuilt with one row per source item, in list order.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        this.getModel().deleteEntryData(entryEntityKey);
        this.getModel().batchCreateNewEntryRow(entryEntityKey, list.size());
        CardEntry cardEntry = this.getView().getControl(entryEntityKey);
        for (int index = 0; index < list.size(); index++) {
            this.getModel().setValue(textKey, list.get(index).getDatasoureName(), index);
            this.getModel().setValue(idKey, Long.valueOf(list.get(index).getDatasoureId()), index);
            // The move icon is shown on a row only when its source item reports isAdjustment as
            // true. Cards without it cannot be moved by clicking.
            cardEntry.setChildVisible(list.get(index).isAdjustment(), index, iconKey);
        }
    }

    /**
     * 设置考勤期间指标实体
     *
     * @param list           数据源
     * @param entryEntityKey 实体key
     * @param textKey        实体名称key
     * @param idKey          实体id key
     * @param iconKey        实体收缩key
     */
    private void setEntryEntityPre(List<SummaryConfDetail> list, String entryEntityKey,
                                   String textKey, String idKey, String iconKey) {
        // Same rebuild as setEntryEntity, but for period-statistics items, taking the name and
        // source id from SummaryConfDetail.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        this.getModel().deleteEntryData(entryEntityKey);
        this.getModel().batchCreateNewEntryRow(entryEntityKey, list.size());
        CardEntry cardEntry = this.getView().getControl(entryEntityKey);
        for (int index = 0; index < list.size(); index++) {
            this.getModel().setValue(textKey, list.get(index).getName(), index);
            this.getModel().setValue(idKey, Long.valueOf(list.get(index).getSourceId()), index);
            cardEntry.setChildVisible(list.get(index).isAdjustment(), index, iconKey);
        }
    }

}
