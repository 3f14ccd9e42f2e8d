/*
 * Adjusts a quota detail list in four ways. It turns the use-date search into an overlap test
 * against each record's use start and end dates. It rejects searches whose range leaves the
 * selected year. It fills the filter defaults with that year. The selectYear form parameter, read
 * as a yyyy string, drives both the default range and the cross-year check. When a page loads, a
 * replacement data provider adds a computed number to each row and folds the matching line detail
 * invalid and settlement values into pastvalue and cdedvalue.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;
import kd.wtc.wtss.common.utils.WTSSKDStringHelper;

public class QuotaDetailListPlugin extends AbstractListPlugin {

    /**
     * Removes the usedate filter and replaces it with a filter that keeps records whose use period
     * overlaps the chosen range. The start comes from the filter's own value and the end from its
     * first nested filter.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        QFilter qfilter = null;
        List<QFilter> filters = event.getQFilters();
        Iterator<QFilter> it = filters.iterator();
        boolean hasDateRange = false;
        while (it.hasNext()) {
            QFilter filter = it.next();
            // Removing through the iterator keeps the loop valid while the list is edited. If
            // several usedate filters were present, only the last one with both dates sets
            // qfilter.
            if (filter != null && filter.getProperty().equals("usedate")) {
                it.remove();
                Date startDate = (Date) filter.getValue();
                // With no nested filter the end stays null, so the usedate filter is dropped with
                // no replacement and the list is not limited by date.
                Date endDate = WTCCollectionIndexUtil.getEleFromList(filter.getNests(true), 0)
                    .isPresent() ? (Date) filter.getNests(true).get(0).getFilter().getValue() : null;
                if (startDate != null && endDate != null) {
                    hasDateRange = true;
                    // 结束日期减一天后按使用开始/结束日期取交集
                    endDate = WTCDateUtils.addDays(endDate, -1);
                    qfilter =
                        DateRange.range(startDate, endDate).getFilterIntersectionLCRC("usestartdate", "useenddate");
                }
            }
        }
        // The new filter is added only after the loop, because adding to the list while iterating
        // it would break the iterator.
        if (hasDateRange) {
            event.getQFilters().add(qfilter);
        }

        // With the main organization filter and the data permission filters cleared, the query is
        // limited only by the filters kept above.
        event.setMainOrgQFilter(null);
        event.setDataPermQFilters(Collections.emptyList());
    }

    /**
     * 校验时间是否跨年
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // The whole Value list is passed to the check, which only reports cross-year for a
        // two-element list.
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        List<Object> fieldNames = currentCommonFilter.get("FieldName");
        boolean crossYear;
        for (Object fieldName : fieldNames) {
            if (!"usedate".equals(fieldName)) {
                continue;
            }
            List<Object> values = currentCommonFilter.get("Value");
            crossYear = this.checkCrossYear(values);
            if (crossYear) {
                this.getView().showTipNotification(WTSSKDStringHelper.getCrossYear());
                // The list belongs to the search arguments, so clearing it and adding a single
                // entry changes what the search submits. With one entry, the value is no longer a
                // date pair.
                values.clear();
                values.add("66");
            }
            break;
        }
    }

    /**
     * 不展示自定义汇总
     */
    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        //  不展示自定义汇总
        args.setEnableCustomSum(false);
    }

    /**
     * 默认使用日期范围为所选的年度
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // A four-digit selectYear gives the first and last day of that year as the default range.
        String selectedYear = this.getView().getFormShowParameter().getCustomParam("selectYear");
        Date startDate = WTCDateUtils.getBeginDayOfYear(WTCDateUtils.str2Date(selectedYear, "yyyy"));
        Date endDate = WTCDateUtils.getEndDayOfYear(WTCDateUtils.str2Date(selectedYear, "yyyy"));
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        String fieldName;
        for (FilterColumn filterColumn : filterColumnList) {
            fieldName = filterColumn.getFieldName();
            if ("usedate".equals(fieldName)) {
                // Defaults use the yyyy-MM-dd pattern, the same pattern checkCrossYear parses.
                filterColumn.setDefaultValues(
                    new Object[]{WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(endDate,
                        "yyyy-MM-dd")});
                continue;
            }
            if ("org.name".equals(fieldName)) {
                filterColumn.setDefaultValues(Lists.newArrayList());
            }
        }
    }

    /**
     * 编号字段获取详细属性值
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The provider wraps the default one: each getData call loads the requested page first and
        // then enriches only those rows.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                DynamicSimpleProperty number = new DynamicSimpleProperty("number", String.class, null);

                Set<Long> rowIds = rows.stream().map(ele -> ele.getLong("id")).collect(Collectors.toSet());

                // Line detail records share ids with the list rows, so one query over the page's
                // id set fetches their invalid and settlement values.
                DynamicObject[] lineDetails = QTLineDetailDBService.lineDetailDao.query("id,invalidvalue,settlementvalue",
                    new QFilter("id", "in", rowIds).toArray());
                Map<Long, BigDecimal> invalidValueById = new HashMap<>(lineDetails.length);
                Map<Long, BigDecimal> settlementValueById = new HashMap<>(lineDetails.length);
                for (DynamicObject line : lineDetails) {
                    invalidValueById.put(line.getLong("id"), line.getBigDecimal("invalidvalue"));
                    settlementValueById.put(line.getLong("id"), line.getBigDecimal("settlementvalue"));
                }

                // The number property is registered on the row type before any row is written, so
                // the later set on number has a property to write to.
                rows.getDynamicObjectType().registerSimpleProperty(number);
                for (DynamicObject row : rows) {
                    long id = row.getLong("id");
                    String num = QTLineDetailNumHelper.convertNum(id);
                    row.set("number", num);
                    // 定额明细表上的使用数值【使用(失效)】要包括明细表上的失效数值
                    BigDecimal invalidValue = invalidValueById.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal pastValue = row.getBigDecimal("pastvalue");
                    row.set("pastvalue", invalidValue.add(pastValue));
                    // cdedvalue 要包括明细表上的结算数值
                    BigDecimal settlementValue = settlementValueById.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal cdValue = row.getBigDecimal("cdedvalue");
                    row.set("cdedvalue", cdValue.add(settlementValue));
                }
                return rows;
            }
        });
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 定额明细数据为空时，弹窗提醒
        IListView listView = (IListView) this.getView();
        int billDataCount = listView.getListModel().getBillDataCount();
        if (billDataCount < 1) {
            this.getView().showTipNotification(
                ResManager.loadKDString("暂未生成定额明细记录。", "QuotaDetailListPlugin_0", "wtc-wtss-formplugin",
                    new Object[0]));
        }
    }

    /**
     * 校验时间范围是否跨年
     */
    private boolean checkCrossYear(List<Object> dateRange) {
        // Returns false unless exactly two date strings are given. It also returns false when
        // either date fails to parse or selectYear is not a String.
        if (!CollectionUtils.isEmpty(dateRange) && dateRange.size() == 2) {
            boolean crossYear = false;
            String startDateStr = (String) dateRange.get(0);
            String endDateStr = (String) dateRange.get(1);
            Date startDate = WTCDateUtils.str2Date(startDateStr, "yyyy-MM-dd");
            Date endDate = WTCDateUtils.str2Date(endDateStr, "yyyy-MM-dd");
            // 所选年度参数，格式为yyyy
            Object selectYearObj = this.getView().getFormShowParameter().getCustomParam("selectYear");
            if (selectYearObj instanceof String && startDate != null && endDate != null) {
                // 所选自然年
                String selectYear = String.valueOf(selectYearObj);
                // 所选自然年的年初、年末及下一自然年1月1日
                Date selectYearDate = WTCDateUtils.str2Date(selectYear, "yyyy");
                Date beginDay = WTCDateUtils.getBeginDayOfYear(selectYearDate);
                Date endDay = WTCDateUtils.getEndDayOfYear(selectYearDate);
                // The first day of the following year is found by stepping one day past the
                // selected year's last day.
                Date nextYearBeginDay = WTCDateUtils.getBeginDayOfYear(WTCDateUtils.getNextDate(endDay));
                // 日期范围超出所选自然年即为跨年
                if (startDate.compareTo(beginDay) < 0 || endDate.compareTo(nextYearBeginDay) > 0) {
                    crossYear = true;
                }
            }
            return crossYear;
        }
        return false;
    }

}
