/*
 * Drives a team attendance-statistics board. On new data it loads a query parameter, fetches
 * per-data-source statistics from the daily or period service, rebuilds one tab per source, and
 * fills the detail area below for the selected source. Date, month and statistic-type changes and
 * tab clicks each update the cached parameter and invoke "refresh". The page cache holds the
 * shared state: the serialized parameter, plus per-user keys "checkid"+userId (selected source),
 * "statype"+userId (radio value) and "tabkeys"+userId+"_"+type (tab keys last added). The load
 * path reads these keys before building, so values written before a refresh are the ones it picks
 * up.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtss.business.attstatistics.AttStatisticsFormService;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttStatisticsService;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;
import kd.wtc.wtss.formplugin.web.mobile.HomeDetailListPlugin;

/**
 * 考勤统计看板Plugin
 *
 */
public class TeamHomeAttStatPlugin extends HRDataBaseEdit implements TabSelectListener {
    /**
     * Log entries go to the logger category of HomeDetailListPlugin, not of this class.
     */
    private static final Log LOG = LogFactory.getLog(HomeDetailListPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering here routes clicks on the "tabap" control to tabSelected.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject){
        super.afterCreateNewData(eventObject);
        // 设置时间编辑控件范围
        TeamHomeServiceHelper.getInstance().setDateEditRange(null, this.getView(), "datefield", "changeyear");
        long userId = UserServiceHelper.getCurrentUserId();
        // The cached parameter takes precedence; the JSON custom parameter "homeDetailListModel"
        // is only read when nothing is cached yet, as on first open.
        AttStatisticQueryParam attStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(this.getView().getPageCache());
        if (attStatisticQueryParam == null) {
            attStatisticQueryParam = SerializationUtils
                    .fromJsonString((String)this.getView().getFormShowParameter().getCustomParams().get("homeDetailListModel"), AttStatisticQueryParam.class);
        }
        // 获取考勤统计的类型 日统计or月统计
        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();
        // 设置考勤统计数据源选中的值
        String chickStr = this.getView().getPageCache().get("checkid"+userId);
        // A source id stored by an earlier tab click overrides the one in the parameter, so the
        // user's tab choice survives a refresh.
        if (chickStr != null && !chickStr.isEmpty()) {
            attStatisticQueryParam.setChickSourceId(Long.parseLong(chickStr));
        }
        // Restores the radio value stored by propertyChanged, so the radio matches the type the
        // user last picked.
        String staTypeStr = this.getView().getPageCache().get("statype"+userId);
        if (HRStringUtils.isNotEmpty(staTypeStr)) {
            this.getModel().getDataEntity().set("statradiogroup", staTypeStr);
        }
        // 切换日统计月统计重新渲染
        Tab tab = this.getControl("tabap");

        // Daily mode shows the day picker with the query date; any other type shows the month
        // picker with the query start date.
        if (StaTypeEnum.DAILY == staTypeEnum) {
            setDayModel(attStatisticQueryParam.getQueryDate());
        } else {
            setPreModel(attStatisticQueryParam.getQueryStartDate());
        }
        attStatisticQueryParam.setStaCombinationTerminal(StaCombinationTerminal.PC);
        // 查询拓展点获取考勤统计数据
        List<AttDataSourceModel> showList = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(staTypeEnum).getAttStatisticsData(attStatisticQueryParam);
        // With no sources the method stops here: old tabs stay, no detail is rendered and the
        // cache is not rewritten in this pass.
        if (showList == null || showList.isEmpty()) {
            return;
        }
        // The lambda below needs an effectively final reference, which the reassigned local is
        // not.
        AttStatisticQueryParam finalAttStatisticQueryParam = attStatisticQueryParam;
        // 默认选中Tab
        if (!showList.stream().anyMatch(d -> Objects.equals(d.getAttDataSourceId(), finalAttStatisticQueryParam.getChickSourceId()))){
            // Falls back to the first source when the remembered id is not among the results.
            // Example: sources 11 and 22 with remembered id 33 give selection 11.
            attStatisticQueryParam.setChickSourceId(showList.get(0).getAttDataSourceId());
        }
        // 缓存页面数据
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(getPageCache(), attStatisticQueryParam);
        // 根据数据源渲染tab
        List<Map<String, Object>> tabControls = new ArrayList<>(showList.size());
        // Read after the radio restore, so it decides the suffix under which the new tab keys are
        // cached.
        String staType = this.getModel().getDataEntity().getString("statradiogroup");
        // 清除之前日统计的Tab
        String dayTabKeyStr = this.getView().getPageCache().get("tabkeys" + userId + "_" + 1);
        // Tabs of both types are deleted, because tabs built under the other type can still be on
        // the control after the user switches between daily and period.
        if (HRStringUtils.isNotEmpty(dayTabKeyStr)) {
            String[] cacheTabKeys = WTCStringUtils.split(dayTabKeyStr, ",");
            for (String key : cacheTabKeys) {
                tab.deleteControls(new String[] { key });
            }
        }
        // 清除之前月统计的Tab
        String periodTabKeyStr = this.getView().getPageCache().get("tabkeys" + userId + "_" + 2);
        // Same removal for tabs cached under the period suffix "_2".
        if (HRStringUtils.isNotEmpty(periodTabKeyStr)) {
            String[] cacheTabKeys = WTCStringUtils.split(periodTabKeyStr, ",");
            for (String key : cacheTabKeys) {
                tab.deleteControls(new String[] { key });
            }
        }
        // These keys are cached so the next rebuild can delete exactly the tabs added now.
        List<String> cacheTabKeys = new ArrayList<>(showList.size());
        String activeTab = "";
        for (AttDataSourceModel model : showList) {
            TabPageAp tabPageAp = new TabPageAp();
            // The key is id + "_" + position, for example id 1001 at position 2 gives "1001_2".
            // tabSelected recovers the id by splitting on "_".
            int index = showList.indexOf(model);
            String key = model.getAttDataSourceId() + "_" + index;
            // If several sources match, the last matching key becomes the active tab.
            if (Objects.equals(model.getAttDataSourceId(), attStatisticQueryParam.getChickSourceId())) {
                activeTab = key;
            }
            tabPageAp.setId(key);
            tabPageAp.setKey(key);
            cacheTabKeys.add(key);
            // 名称格式：名称（数值）
            String name = model.getAttDataSourceName() + "(" + model.getAttDataSourceValue() + ")";
            tabPageAp.setName(new LocaleString(name));
            tabControls.add(tabPageAp.createControl());
        }
        tab.addControls(tabControls);
        // After the fallback above, a match normally exists, so a tab is activated.
        if (HRStringUtils.isNotEmpty(activeTab)) {
            tab.activeTab(activeTab);
        }
        String cacheTabStr = WTCStringUtils.join(cacheTabKeys, ",");
        // Stored under the current radio value, which is the suffix the deletion steps above look
        // up.
        this.getView().getPageCache().put("tabkeys" + userId + "_" + staType, cacheTabStr);
        // Pushes the added and removed tab pages to the client.
        this.getView().updateView("tabap");
        // 渲染下方详情
        this.setTabDetail(attStatisticQueryParam, attStatisticQueryParam.getStaTypeEnum());
    }

    /**
     * 设置月时间字段
     * @param changeYear 时间
     */
    private void setPreModel(Date changeYear) {
        // Month mode: only the month picker is visible, and it takes the period start date.
        this.getView().setVisible(true,"changeyear");
        this.getView().setVisible(false,"datefield");
        this.getModel().setValue("changeyear", changeYear);
    }

    /**
     * 设置日时间字段
     * @param queryDate 时间
     */
    private void setDayModel(Date queryDate) {
        // Day mode: only the day picker is visible, and it takes the query date.
        this.getView().setVisible(false,"changeyear");
        this.getView().setVisible(true,"datefield");
        this.getModel().setValue("datefield", queryDate);
    }

    /**
     * 获取缓存的考勤统计查询参数
     * @return AttStatisticQueryParamEx
     */
    private AttStatisticQueryParam getAttStatisticQueryParam() {
        // Unlike the load path, this has no fallback to the custom parameter; it reads the cache
        // only.
        return AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParamEx(this.getView().getPageCache());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String fieldName = propertyChangedArgs.getProperty().getName();
        // 获取变更后的值
        Object newValue =
            WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent()
                ? propertyChangedArgs.getChangeSet()[0].getNewValue() : null;
        // A cleared field yields no new value, so nothing is cached and no refresh runs.
        if (null == newValue) {
            return;
        }
        AttStatisticQueryParam attStatisticQueryParam =
            this.getAttStatisticQueryParam();
        // 获取切换月份或者日期数据源
        if(HRStringUtils.equals("datefield", fieldName) || HRStringUtils.equals("changeyear", fieldName)) {
            Date queryDate = (Date) newValue;
            // A rejected date has already been reverted by check; stopping here keeps the cache
            // and the view unchanged.
            if (!check(fieldName, attStatisticQueryParam, queryDate)) {
                return;
            }
            if (HRStringUtils.equals("datefield", fieldName)) {
                attStatisticQueryParam.setQueryDate(queryDate);
            } else if (HRStringUtils.equals("changeyear", fieldName)) {
                // Any day in the picked month widens to that month's first and last day. Period
                // entry ids are then looked up for that range across the keys of the
                // attendance-file map.
                attStatisticQueryParam.setQueryStartDate(WTCDateUtils.getBeginDayOfMonth(queryDate));
                attStatisticQueryParam.setQueryEndDate(WTCDateUtils.getEndDayOfMonth(queryDate));
                Set<Long> periodEntryIdSet = AttStatisticsServiceHelper.getInstance().getPeriodEntryIdSet(
                        attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate(),
                        attStatisticQueryParam.getAttFileMap().keySet());
                attStatisticQueryParam.setPeriodEntrySet(periodEntryIdSet);
            }
            // Cached before the refresh at the end, so the reload sees the new dates.
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(getPageCache(), attStatisticQueryParam);
        }
        // 获取数据统计的类型
        if(HRStringUtils.equalsIgnoreCase("statradiogroup", fieldName)){
            // "1" means daily and any other value means period. The value is also stored per user,
            // so the load path can restore the radio.
            String staType = this.getModel().getDataEntity().getString("statradiogroup");
            long userId = UserServiceHelper.getCurrentUserId();
            this.getView().getPageCache().put("statype"+userId, staType);
            if(HRStringUtils.equals("1", staType)){
                attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
            }else {
                attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
            }
            AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(getPageCache(), attStatisticQueryParam);
        }
        // Runs for every non-null change, including fields other than the three handled above.
        this.getView().invokeOperation("refresh");
    }

    /**
     * Returns false when the new date is refused, after restoring the field to the previously
     * cached value. A day is checked as a one-day range in mode "1"; a month is checked as its
     * first-to-last-day range in mode "2".
     */
    private boolean check(String fieldName, AttStatisticQueryParam attStatisticQueryParam, Date newQueryDate) {
        if (HRStringUtils.equals("datefield", fieldName)) {
            Tuple<Date, Date> tupleDate = new Tuple<>(newQueryDate, newQueryDate);
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "1", this.getView(), attStatisticQueryParam, tupleDate)) {
                this.getModel().setValue("datefield", attStatisticQueryParam.getQueryDate());
                return false;
            }
        } else if (HRStringUtils.equals("changeyear", fieldName)
            && !MobileHomePageBusiness.getInstance().checkDate(true, "2", this.getView(), attStatisticQueryParam,
            new Tuple<>(WTCDateUtils.getBeginDayOfMonth(newQueryDate), WTCDateUtils.getEndDayOfMonth(newQueryDate)))) {
            this.getModel().setValue("changeyear", attStatisticQueryParam.getQueryStartDate());
            return false;
        }
        return true;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Same cache-first lookup as the load path, so the radio reflects the cached type before
        // data is bound.
        AttStatisticQueryParam attStatisticQueryParam = AttStatisticsFormService.getInstance().getCacheAttStatisticQueryParam(this.getView().getPageCache());
        if (attStatisticQueryParam == null) {
            attStatisticQueryParam = SerializationUtils
                    .fromJsonString((String)this.getView().getFormShowParameter().getCustomParams().get("homeDetailListModel"), AttStatisticQueryParam.class);
        }
        // Only period switches the radio to "2"; daily leaves the radio's current value.
        if(StaTypeEnum.PERIOD == attStatisticQueryParam.getStaTypeEnum()) {
            this.getModel().getDataEntity().set("statradiogroup", "2");
        }
    }

    /**
     * 渲染详细列表数据
     */
    private void setTabDetail(AttStatisticQueryParam attStatisticQueryParam, StaTypeEnum staTypeEnum) {
        // 当前tab选中的考勤数据源统计计算方式，如果是团队看板指标，则展示为嵌入团队看板指标列表
        // 先取出当前查询参数中查看的考勤数据源id
        DynamicObject staSource =
                TeamHomeServiceHelper.getInstance().getDynamicObjectByChickSourceId(attStatisticQueryParam);
        // No configuration object for the selected source means nothing is rendered below the
        // tabs.
        if (staSource == null) {
            return;
        }
        // The embedded team-board view is used only for daily statistics whose source uses
        // value-taking method "2". Period statistics always use the plain detail list.
        boolean isTeamHomeKpi = (StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum()
                && "2".equals(staSource.getString("valtakmethod")));

        // Exactly one of the two panels is visible: the detail list panel or the embedded-form
        // panel.
        this.getView().setVisible(!isTeamHomeKpi, new String[] {"flexpanelap4"});
        this.getView().setVisible(isTeamHomeKpi, new String[] {"flexpanelap7"});
        if (isTeamHomeKpi) {
            // ---------团队看板指标入口
            // 加载团队看板指标分布
            FormShowParameter parameter = TeamHomeServiceHelper.getInstance().getTargetInfoDiaLogParameter(attStatisticQueryParam, staSource);
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("100%");
            style.setInlineStyleCss(cssValue);
            // The Modal show type is overwritten below by InContainer targeting "flexpanelap7", so
            // the form is embedded in that panel at full width.
            style.setShowType(ShowType.Modal);
            parameter.setOpenStyle(style);
            parameter.getOpenStyle().setTargetKey("flexpanelap7");
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The embedded form always receives the daily combination type, because this branch is
            // only taken in daily mode.
            parameter.setCustomParam("statype", StaTypeEnum.DAILY.getStaCombinationType());
            this.getView().showForm(parameter);
            return;
        } else {
            // ---------普通的考勤统计指标
            IAttStatisticsService attStatisticsService = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(staTypeEnum);
            // 获取当前选中数据源对应的人员明细数据
            AttDataSourceModel attStatisticsPersonDetailData = attStatisticsService.getAttStatisticsPersonDetailData(attStatisticQueryParam, 0);
            // 设置明细分录字段
            AttStatisticsFormService.getInstance().fieldNameSet(staTypeEnum, "entryentitydetail", this.getView());
            // The detail columns are already configured at this point, so a missing result leaves
            // an empty, configured list.
            if (attStatisticsPersonDetailData == null) {
                return;
            }
            String clickUnit = attStatisticsPersonDetailData.getUnit();
            List<AttDataSourceDetailsModel> dataList = attStatisticsPersonDetailData.getAttDataSourceDetails();
            // A null list is logged and skipped; an empty list is not caught here and still
            // reaches the fill step with no rows.
            if (dataList == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("TeamHomeDetailPlugin#setTabDetail dataList is null");
                }
                return;
            }
            // Stays empty if the type is neither daily nor period.
            String dateStr = "";
            // 填充实体日期取值
            if (StaTypeEnum.DAILY == staTypeEnum) {
                // Daily rows show the query date, formatted with the system time zone and the
                // user's date format. Period rows show the year and month of the start date.
                dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(attStatisticQueryParam.getQueryDate());
            } else if (StaTypeEnum.PERIOD == staTypeEnum) {
                dateStr = WTCDateUtils.date2Str(attStatisticQueryParam.getQueryStartDate(), "yyyy-MM");
            }
            List<AttDataSourceDetailsModel> resultList = new ArrayList<>(16);
            // When the source's display dimension is "1", rows whose value is exactly zero are
            // dropped. Example: values 0.0 and 2.5 keep only the 2.5 row. Other dimensions keep
            // every row.
            for (AttDataSourceDetailsModel attDataSourceDetailsModel : dataList) {
                // 展示维度为1且数值为0的明细不展示在明细列表
                if (Objects.nonNull(staSource) && "1".equals(staSource.getString("showdimen"))
                        && Double.compare(attDataSourceDetailsModel.getStaValue(), 0) == 0) {
                    continue;
                }
                resultList.add(attDataSourceDetailsModel);
            }
            AttStatisticsFormService.getInstance().fillEntityDetail(getModel(), this.getView(), "entryentitydetail", clickUnit, dateStr, resultList);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // The tab key has the form id + "_" + position, as built by the load path.
        String tabKey = tabSelectEvent.getTabKey();
        // 获取当前统计类型
        String staType = this.getModel().getDataEntity().getString("statradiogroup");
        // 获取页面参数
        AttStatisticQueryParam attStatisticQueryParam = this.getAttStatisticQueryParam();
        // The cached dates are rechecked for the current radio type. If the check fails, the click
        // is not cached and no refresh runs.
        if (HRStringUtils.equals("1", staType)) {
            Tuple<Date, Date> tupleDate = new Tuple<>(attStatisticQueryParam.getQueryDate(), attStatisticQueryParam.getQueryDate());
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "1", this.getView(), attStatisticQueryParam, tupleDate)) {
                return;
            }
            attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.DAILY);
        } else {
            Tuple<Date, Date> tupleDate = new Tuple<>(attStatisticQueryParam.getQueryStartDate(), attStatisticQueryParam.getQueryEndDate());
            if (!MobileHomePageBusiness.getInstance().checkDate(true, "2", this.getView(), attStatisticQueryParam, tupleDate)) {
                return;
            }
            attStatisticQueryParam.setStaTypeEnum(StaTypeEnum.PERIOD);
        }
        // "1001_2" splits into "1001", which is parsed as the data-source id. The position part is
        // ignored.
        String[] tabKeyParts = tabKey.split("_"); 
        long dataSourceId = Long.parseLong(tabKeyParts[0]);
        long userId = UserServiceHelper.getCurrentUserId();
        // Stored per user, so the load path's override at the "checkid" lookup selects this tab
        // after the refresh.
        this.getView().getPageCache().put("checkid"+userId, dataSourceId+"");
        attStatisticQueryParam.setChickSourceId(dataSourceId);
        AttStatisticsFormService.getInstance().cacheAttStatisticQueryParam(getPageCache(), attStatisticQueryParam);
        // The cache is written before the refresh so the reload renders the chosen source.
        this.getView().invokeOperation("refresh");
    }
}
