/*
 * Shows a mobile drill-down of team attendance statistics: one tab per statistic source, each tab
 * listing people with their value and a summary label. afterCreateNewData reads the query
 * parameter passed by the opening form, loads the source configs, stores the source list and the
 * parameter in the page cache, and activates the chosen tab. tabSelected fills a tab's entry grid
 * on its first visit through setTabDetail, fillEntryAndTotalStr and setLabel. Controls are keyed
 * by a suffix from 0 to 14, so the form holds up to 15 tab pages with matching entries, panels and
 * labels. A click on a row opens that person's home page, using the tab index that tabSelected
 * stored.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.TeamHomeServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.MobileRankingDataServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.DataSoureModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

public class HomeDetailListPlugin extends AbstractMobFormPlugin implements TabSelectListener {

    private static final Log logger = LogFactory.getLog(HomeDetailListPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        // The 15 row containers intodetailflex0 to intodetailflex14 match the 15 tab pages, and
        // each click reaches click(), which opens the person page for the current row.
        for (int i = 0; i < 15; i++) {
            Container container = this.getControl("intodetailflex" + i);
            container.addClickListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // The query parameter arrives as JSON under the custom param homeDetailListModel;
        // tabSelected parses this same custom param again rather than the cached copy.
        AttStatisticQueryParam attStatisticQueryParam = SerializationUtils.fromJsonString((String) this.getView().getFormShowParameter().getCustomParams().get("homeDetailListModel"), AttStatisticQueryParam.class);
        long userId = MobileCommonServiceHelper.getInstance().getUserId();
        // The order of the returned configs fixes the tab order: after nulls are dropped, the k-th
        // source becomes tab page k in initTab.
        DynamicObject[] sourceStaConfigs = AttStatisticsServiceHelper.getInstance().queryTeamStaAttItemDy(userId, attStatisticQueryParam.getRuleId(), attStatisticQueryParam.getStaTypeEnum(), attStatisticQueryParam.getStaCombinationConfProEnum(), true, StaCombinationTerminal.MOBILE);
        List<DataSoureModel> sourceDataList = Arrays.stream(sourceStaConfigs).filter(Objects::nonNull).map(sourceStaConfig -> new DataSoureModel(sourceStaConfig.getLong("id"), sourceStaConfig.getString("name"))).collect(Collectors.toList());
        Long chickSourceId = attStatisticQueryParam.getChickSourceId();
        // With no source chosen (null or 0) the first config is used; with an empty array the id
        // stays null.
        if (chickSourceId == null || chickSourceId == 0L) {
            chickSourceId = WTCCollectionIndexUtil.getEleFromArr(sourceStaConfigs, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(sourceStaConfigs, 0).get().getLong("id") : null;
            attStatisticQueryParam.setChickSourceId(chickSourceId);
        }

        // Cache keys carry the user id; tabSelected and showPersonHomePage read them back under the
        // same keys.
        this.getView().getPageCache().put("sourceDataList" + userId, SerializationUtils.toJsonString(sourceDataList));
        this.getView().getPageCache().put("homeDetailListModel" + userId, SerializationUtils.toJsonString(attStatisticQueryParam));
        this.initTab(sourceDataList, chickSourceId);
    }

    /**
     * Titles tab page k with the k-th source name and remembers the index whose id equals
     * chickSourceId; if none matches, tab 0 is activated. Pages beyond the source count are
     * hidden, e.g. 4 sources hide tabpageap4 to tabpageap14.
     */
    public void initTab(List<DataSoureModel> sourceDataList, Long chickSourceId) {
        int index = 0;
        int clickIndex = 0;
        for (DataSoureModel sourceData : sourceDataList) {
            LocaleString localeString = new LocaleString(sourceData.getName());
            ((TabPage)this.getView().getControl("tabpageap" + index)).setText(localeString);
            if (chickSourceId.equals(sourceData.getId())) {
                clickIndex = index;
            }
            ++index;
        }
        if (index < 15) {
            for (int i = index; i < 15; ++i) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"tabpageap" + i});
            }
        }
        Tab tab = this.getControl("tabap");
        tab.activeTab("tabpageap" + clickIndex);
    }

    private void setTopTips(int clickIndex, String intoSoure) {
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap4" + clickIndex});
    }

    /**
     * Loads the per-person detail for the source set in the parameter and picks which panels show;
     * if no source record is found, nothing changes. An empty result shows the empty panel.
     * Otherwise, when the source's showdimen is "1", people whose value is exactly 0 are removed
     * first, and if none remain the empty panel is shown instead.
     */
    private void setTabDetail(int clickIndex, AttStatisticQueryParam attStatisticQueryParam) {
        DynamicObject staSource = TeamHomeServiceHelper.getInstance().getDynamicObjectByChickSourceId(attStatisticQueryParam);
        if (staSource == null) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("setTabDetail.getRankingData 入参{}", SerializationUtils.toJsonString(attStatisticQueryParam));
        }
        StaTypeEnum staTypeEnum = attStatisticQueryParam.getStaTypeEnum();
        AttDataSourceModel attStatisticsPersonDetailData = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(staTypeEnum).getAttStatisticsPersonDetailData(attStatisticQueryParam, 0);
        List<AttDataSourceDetailsModel> dataList = attStatisticsPersonDetailData.getAttDataSourceDetails();
        if (CollectionUtils.isEmpty(dataList)) {
            this.fillDefaultShow(clickIndex, Boolean.FALSE, Boolean.TRUE);
        } else {
            this.fillDefaultShow(clickIndex, Boolean.TRUE, Boolean.FALSE);
            if (Objects.nonNull(staSource) && "1".equals(staSource.getString("showdimen"))) {
                List<AttDataSourceDetailsModel> resDataList = dataList.stream().filter(detailsModel -> detailsModel.getStaValue() != 0.0D).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(resDataList)) {
                    this.fillDefaultShow(clickIndex, Boolean.FALSE, Boolean.TRUE);
                } else {
                    this.fillEntryAndTotalStr(clickIndex, attStatisticQueryParam, attStatisticsPersonDetailData, resDataList);
                }
            } else {
                this.fillEntryAndTotalStr(clickIndex, attStatisticQueryParam, attStatisticsPersonDetailData, dataList);
            }
        }

    }

    /**
     * Panels 1 and 2 hold the data and panel 3 the empty state for the given tab; callers pass
     * opposite flags so only one state shows.
     */
    private void fillDefaultShow(int clickIndex, Boolean dataVisible, Boolean emptyVisible) {
        this.getView().setVisible(dataVisible, new String[]{"flexpanelap1" + clickIndex});
        this.getView().setVisible(dataVisible, new String[]{"flexpanelap2" + clickIndex});
        this.getView().setVisible(emptyVisible, new String[]{"flexpanelap3" + clickIndex});
    }

    private void fillEntryAndTotalStr(int clickIndex, AttStatisticQueryParam attStatisticQueryParam, AttDataSourceModel attStatisticsPersonDetailData, List<AttDataSourceDetailsModel> dataList) {
        // Rows are cleared before exactly dataList.size() new rows are created, so row i always
        // matches dataList.get(i) and a refill never appends to old rows.
        this.getModel().deleteEntryData("entryentity" + clickIndex);
        this.getModel().batchCreateNewEntryRow("entryentity" + clickIndex, dataList.size());
        double total = 0.0;

        // The source record is fetched once before the loop; its teamhomekpi base data id is read
        // only for daily statistics whose value-take method is "2".
        DynamicObject dailySourceDy = AttStatisticsServiceHelper.getInstance().getResourceDy(attStatisticQueryParam.getStaTypeEnum(), attStatisticQueryParam.getChickSourceId());

        // kpiId stays 0 unless that daily time branch runs; setLabel uses a non-zero kpiId to
        // format the total as a time as well.
        long kpiId = 0;
        for (int i = 0; i < dataList.size(); ++i) {
            AttDataSourceDetailsModel person = dataList.get(i);
            this.getModel().setValue("name" + clickIndex, person.getPersonName(), i);
            if (HRStringUtils.isNotEmpty(person.getDepemp()) || HRStringUtils.isNotEmpty(person.getPosition())) {
                String positionName = person.getDepemp() + " | " + person.getPosition();
                // The combined text is cut to its first 15 characters, e.g. "Finance Dept |
                // Accountant" becomes "Finance Dept | ".
                positionName = positionName.length() > 15 ? positionName.substring(0, 15) : positionName;
                this.getModel().setValue("position" + clickIndex, positionName, i);
            }

            this.getModel().setValue("personid" + clickIndex, person.getPersonId(), i);
            this.getModel().setValue("picturefield" + clickIndex, HRImageUrlUtil.getImageFullUrl(person.getPictureUrl()), i);
            BigDecimal staValue = BigDecimal.valueOf(person.getStaValue());
            String propertyName = "detail" + clickIndex;
            if (StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum() && "2".equals(attStatisticsPersonDetailData.getValTakeMethod())) {
                kpiId = WTCDynamicObjectUtils.getBaseDataId(dailySourceDy, "teamhomekpi");
                this.getModel().setValue(propertyName, getTeamKpiTimeStr(staValue, kpiId), i);
            } else {
                // The value is rounded half-up to 3 decimals and trailing zeros are dropped before
                // the unit is appended, e.g. 2.50 gives "2.5" and 1.23456 gives "1.235", each
                // followed by the unit.
                String attDataSourceValueStr = staValue.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                String unit = HRStringUtils.isEmpty(attStatisticsPersonDetailData.getUnit()) ? "" : attStatisticsPersonDetailData.getUnit();
                this.getModel().setValue(propertyName, attDataSourceValueStr + unit, i);
            }
            // The total adds the raw doubles, zero values included, and is rounded only when
            // shown.
            total += person.getStaValue();
        }

        this.getView().updateView("entryentity" + clickIndex);
        this.setLabel(clickIndex, attStatisticsPersonDetailData, dataList, total, kpiId);
    }

    /**
     * Converts a statistic value to seconds and lets MobileRankingDataServiceHelper format it; the
     * value is rounded to 3 decimals first, and longValue drops any fractional seconds.
     */
    private String getTeamKpiTimeStr(BigDecimal staValue, long kpiId) {
        // Worked numbers: 90500 ms gives 90 seconds by integer division; 1.5 hours gives 5400
        // seconds.
        BigDecimal value = staValue.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros();
        long seconds;
        // two KPIs carry milliseconds, all others carry hours
        if (1771695967226047488L != kpiId && 1771696297393269760L != kpiId) {
            seconds = value.multiply(BigDecimal.valueOf(3600L)).longValue();
        } else {
            seconds = value.longValue() / 1000L;
        }
        return MobileRankingDataServiceHelper.getInstance().secondToSpecifiedFormatStr(seconds);
    }

    /**
     * Writes the tab summary with the source name, the number of people and the total. The
     * headcount counts only rows with a non-zero value, so rows valued 2, 0 and 4 show 2 people
     * and a total of 6. A non-zero kpiId with value-take method "2" formats the total through
     * getTeamKpiTimeStr; otherwise setTotalStrByUnit picks the wording by unit. An empty list
     * shows the localized no-data text.
     */
    private void setLabel(int clickIndex, AttDataSourceModel attDataSourceModel, List<AttDataSourceDetailsModel> dataList, double total, long kpiId) {
        Label label = this.getView().getControl("labelap" + clickIndex);
        if (!dataList.isEmpty()) {
            String text = "";
            BigDecimal totalbig = BigDecimal.valueOf(total);
            String totalStr = totalbig.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            long perSum = dataList.stream().filter(data -> data.getStaValue() != 0.0D).count();
            String unit = HRStringUtils.isEmpty(attDataSourceModel.getUnit()) ? "" : attDataSourceModel.getUnit();
            logger.info("setTabDetail.setLabel unit{}", unit);
            if (kpiId != 0L && "2".equals(attDataSourceModel.getValTakeMethod())) {
                text = String.format(ResManager.loadKDString("%1$s：共%2$s人， 汇总时长：%3$s", "HomeDetailListPlugin_1", "wtc-wtss-formplugin", new Object[0]), attDataSourceModel.getAttDataSourceName(), perSum, this.getTeamKpiTimeStr(totalbig, kpiId));
            } else {
                text = this.setTotalStrByUnit(total, attDataSourceModel.getAttDataSourceName(), perSum, totalStr, unit);
            }

            label.setText(text);
        } else {
            label.setText(ResManager.loadKDString("暂无数据", "HomeDetailListPlugin_4", "wtc-wtss-formplugin", new Object[0]));
        }

    }

    /**
     * Compares the unit with the localized count and minute words. A count unit uses the count
     * template. A minute total under 60 stays in minutes; at 60 or more it splits into hours and
     * minutes, e.g. 150 gives 2 hours 30 minutes and 120 gives 2 hours with no minute part. Any
     * other unit uses the duration template with the total and unit as given.
     */
    private String setTotalStrByUnit(double total, String attDataSourceName, long perSum, String totalStr, String unit) {
        String text;
        if (ResManager.loadKDString("次", "HomeDetailListPlugin_5", "wtc-wtss-formplugin", new Object[0]).equals(unit)) {
            text = String.format(ResManager.loadKDString("%1$s：共%2$s人， 汇总次数：%3$s", "HomeDetailListPlugin_0", "wtc-wtss-formplugin", new Object[0]), attDataSourceName, perSum, totalStr + unit);
        } else if (ResManager.loadKDString("分钟", "HomeDetailListPlugin_3", "wtc-wtss-formplugin", new Object[0]).equals(unit)) {
            String totalTimeStr = "";
            if (total < 60.0D) {
                totalTimeStr = totalStr + unit;
            } else {
                String totalHStr = "";
                String hourUnit = ResManager.loadKDString("小时", "HomeDetailListPlugin_2", "wtc-wtss-formplugin", new Object[0]);
                String totalMStr = "";
                String minUnit = "";
                if (total % 60.0D == 0.0D) {
                    BigDecimal totalh = BigDecimal.valueOf(total / 60.0D);
                    totalHStr = totalh.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                } else {
                    // floor keeps the whole hours, and the remainder rounded to 3 decimals gives
                    // the minutes, e.g. 90.5 gives 1 hour and 30.5 minutes.
                    int totalhint = (int)Math.floor(total / 60.0D);
                    totalHStr = String.valueOf(totalhint);
                    BigDecimal totalmin = BigDecimal.valueOf(total % 60.0D);
                    totalMStr = totalmin.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
                    minUnit = ResManager.loadKDString("分钟", "HomeDetailListPlugin_3", "wtc-wtss-formplugin", new Object[0]);
                }

                totalTimeStr = totalHStr + hourUnit + totalMStr + minUnit;
            }

            text = String.format(ResManager.loadKDString("%1$s：共%2$s人， 汇总时长：%3$s", "HomeDetailListPlugin_1", "wtc-wtss-formplugin", new Object[0]), attDataSourceName, perSum, totalTimeStr);
        } else {
            text = String.format(ResManager.loadKDString("%1$s：共%2$s人， 汇总时长：%3$s", "HomeDetailListPlugin_1", "wtc-wtss-formplugin", new Object[0]), attDataSourceName, perSum, totalStr + unit);
        }

        return text;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // contains matches any of the 15 row containers registered in registerListener.
        if (key.contains("intodetailflex")) {
            this.showPersonHomePage();
        }

    }

    /**
     * Opens the person home page as a floating form for the current row of the tab that
     * tabSelected last stored under checkindex plus the user id. The person id comes from that
     * row's personid field, and the date is the cached query parameter's start date sent as
     * yyyy-MM-dd.
     */
    private void showPersonHomePage() {
        long userId = MobileCommonServiceHelper.getInstance().getUserId();
        Long checkIndex = Long.parseLong(this.getPageCache().get("checkindex" + userId));
        AttStatisticQueryParam attStatisticQueryParam = SerializationUtils.fromJsonString(this.getView().getPageCache().get("homeDetailListModel" + userId), AttStatisticQueryParam.class);
        Date queryDate = attStatisticQueryParam.getQueryStartDate();

        int index = this.getModel().getEntryCurrentRowIndex("entryentity" + checkIndex);
        DynamicObject personRow = this.getModel().getEntryRowEntity("entryentity" + checkIndex, index);
        long personId = personRow.getLong("personid" + checkIndex);
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId("wtss_mobilehomepage");
        OpenStyle style = new OpenStyle();
        style.setShowType(ShowType.Floating);
        showParameter.setOpenStyle(style);
        showParameter.setCustomParam("paramUserid", personId);
        showParameter.setCustomParam("paramDate", WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd"));
        this.getView().showForm(showParameter);
    }

    /**
     * Rebuilds the query parameter from the show parameter and points it at the selected tab's
     * source. The tab is loaded only while its entry grid is empty, so each tab is queried once
     * per page. It then hides the tab's panel 4 and caches the index for showPersonHomePage.
     */
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        long userId = MobileCommonServiceHelper.getInstance().getUserId();
        // tab keys are "tabpageap" followed by the index
        int clickIndex = Integer.parseInt(tabSelectEvent.getTabKey().substring(9));
        List<DataSoureModel> sourceDataList = SerializationUtils.fromJsonStringToList(this.getView().getPageCache().get("sourceDataList" + userId), DataSoureModel.class);
        AttStatisticQueryParam attStatisticQueryParam = SerializationUtils.fromJsonString((String) this.getView().getFormShowParameter().getCustomParams().get("homeDetailListModel"), AttStatisticQueryParam.class);
        attStatisticQueryParam.setChickSourceId(sourceDataList.get(clickIndex).getId());
        DynamicObjectCollection dynamicObjects = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity" + clickIndex);
        if (dynamicObjects.isEmpty()) {
            this.setTabDetail(clickIndex, attStatisticQueryParam);
        }

        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap4" + clickIndex});
        this.getView().getPageCache().put("checkindex" + userId, clickIndex + "");
    }
}
