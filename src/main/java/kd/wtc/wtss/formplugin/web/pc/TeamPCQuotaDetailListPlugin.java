/*
 * Adapts a quota line detail list for a team PC view. filterContainerInit defaults the
 * generation-date filter to the year passed as selectYear. It also drops person-file fast filters
 * and the org filter, and trims the quota type combo to the ids passed as qttype. setFilter then
 * swaps the generation-date condition for an overlap test on usestartdate/useenddate. The quota
 * type filter and its selector are both limited to the passed ids, and several list columns are
 * removed. The custom data provider loads extra fields, and on each page it fills qttype.number,
 * adds invalidvalue into pastvalue and settlementvalue into cdedvalue.
 */
package kd.wtc.wtss.formplugin.web.pc;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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
import kd.bos.entity.datamodel.ListField;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

public class TeamPCQuotaDetailListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(TeamPCQuotaDetailListPlugin.class);

    /**
     * The filter property that setFilter intercepts and that filterContainerInit gives a year-long
     * default.
     */
    private static final String GEN_START_DATE = "genstartdate";

    /**
     * A computed per-row property that the data provider registers and fills; it is not read from
     * the entity.
     */
    private static final String QT_TYPE_NUMBER = "qttype.number";

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        // 将genstartdate过滤条件替换为使用日期区间的交集过滤
        QFilter qfilter = null;
        List<QFilter> filters = event.getQFilters();
        // The explicit iterator lets it.remove() drop the genstartdate filter during traversal
        // without a concurrent modification error.
        Iterator<QFilter> it = filters.iterator();
        boolean hasDateRange = false;
        while (it.hasNext()) {
            QFilter filter = it.next();
            if (filter == null) {
                continue;
            }

            if (filter.getProperty().equals(GEN_START_DATE)) {
                it.remove();
                // The filter's own value is the range start, and the end is read from its first
                // nested filter when one exists, otherwise null.
                Date startDate = (Date) filter.getValue();
                Date endDate = WTCCollectionIndexUtil.getEleFromList(filter.getNests(true), 0)
                        .isPresent() ? (Date) filter.getNests(true)
                        .get(0)
                        .getFilter()
                        .getValue() : null;
                if (startDate != null && endDate != null) {
                    hasDateRange = true;
                    // 结束日期向前减一天
                    endDate = WTCDateUtils.addDays(endDate, -1);
                    // Rows are kept whose use period intersects the selected range, instead of
                    // rows whose generation start date falls inside it.
                    qfilter = DateRange.range(startDate, endDate)
                            .getFilterIntersectionLCRC("usestartdate", "useenddate");
                }
            }
        }

        // If start or end is missing, the original filter is removed and nothing replaces it. If
        // several genstartdate filters appear, only the last built qfilter is added.
        if (hasDateRange) {
            LOG.info("TeamPCQuotaDetailListPlugin#setFilter qfilter={}", qfilter);
            event.getQFilters().add(qfilter);
        }
    }

    /**
     * @Description 初始化筛选面板
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        String selectedYear = this.getView().
                getFormShowParameter().getCustomParam("selectYear");
        // selectYear is parsed with pattern "yyyy"; the first and last day of that year become the
        // filter defaults below.
        Date startDate = WTCDateUtils.getBeginDayOfYear(WTCDateUtils.str2Date(selectedYear, "yyyy"));
        Date endDate = WTCDateUtils.getEndDayOfYear(WTCDateUtils.str2Date(selectedYear, "yyyy"));
        List<FilterColumn> fastFilterColumns = args.getFilterContainerInitEvent().getFastFilterColumns();
        // The loop runs backwards so that removing a column does not shift entries not yet
        // visited.
        for (int i = fastFilterColumns.size() - 1; i >= 0; i--) {
            FilterColumn filterColumn = fastFilterColumns.get(i);
            String fieldName = filterColumn.getFieldName();
            if ("attfileid.number".equals(fieldName)
                    || "attfileid.name".equals(fieldName)
                    || "attfileid.attperson.number".equals(fieldName)) {
                fastFilterColumns.remove(filterColumn);
            }
        }
        List<Long> qtTypeList = ((JSONArray) this.getView().getFormShowParameter().
                getCustomParam("qttype")).toJavaList(Long.class);
        LOG.info("filterContainerInit qtTypeList={}", qtTypeList);
        HRBaseServiceHelper qtTypeServiceHelper = new HRBaseServiceHelper("wtp_qttype");
        // Queries the quota types not in the passed list; their ids are then removed from the
        // combo, leaving only the passed types selectable.
        DynamicObject[] qtTypeDyArr = qtTypeServiceHelper.queryOriginalArray("id", new QFilter[]
                {new QFilter("id", "not in", qtTypeList)});
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        List<ComboItem> comboItems = new ArrayList<>();
        // The loop also runs backwards here, because org.name is removed from the same list being
        // walked.
        for (int i = filterColumnList.size() - 1; i >= 0; i--) {
            FilterColumn filterColumn = filterColumnList.get(i);
            String fieldName = filterColumn.getFieldName();
            if (GEN_START_DATE.equals(fieldName)) {
                filterColumn.setDefaultValues(new Object[]{WTCDateUtils.date2Str(startDate,
                        "yyyy-MM-dd"), WTCDateUtils.date2Str(endDate, "yyyy-MM-dd")});
            } else if ("org.name".equals(fieldName)) {
                filterColumnList.remove(filterColumn);
            } else if ("qttype.name".equals(fieldName)) {
                // comboItems is reassigned so the log line afterwards shows the trimmed items;
                // with no qttype match it stays empty.
                comboItems = ((CommonBaseDataFilterColumn) filterColumn).getComboItems();
                //移除不在传入范围内的定额类型
                if (qtTypeDyArr != null && qtTypeDyArr.length > 0) {
                    List<String> qtTypeIds = Arrays.stream(qtTypeDyArr).map(emp -> String.
                            valueOf(emp.getLong("id"))).collect(Collectors.toList());
                    // Combo values are strings, so each id is compared in its String.valueOf form.
                    comboItems.removeIf(next -> qtTypeIds.contains(next.getValue()));
                }
            }
        }
        LOG.info("filterContainerInit comboItems={}", comboItems);
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The org column is removed from the filters in filterContainerInit and also hidden on the
        // view.
        this.getView().setVisible(false, new String[]{"org.name"});
    }


    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        // Limits the quota type filter column to the ids passed in the qttype custom parameter.
        if ("qttype.name".equals(fieldName)) {
            List<Long> qtTypeList = ((JSONArray) this.getView().
                    getFormShowParameter().getCustomParam("qttype")).toJavaList(Long.class);
            List<QFilter> qFilters = args.getQFilters();
            qFilters.add(new QFilter("id", "in", qtTypeList));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Applies the same id restriction to the quota type selector, so its choices match the
        // trimmed combo.
        if ("qttype.name".equals(fieldName)) {
            List<Long> qtTypeList = ((JSONArray) this.getView().
                    getFormShowParameter().getCustomParam("qttype")).toJavaList(Long.class);
            List<QFilter> qFilters = args.getQfilters();
            qFilters.add(new QFilter("id", "in", qtTypeList));
        }
    }


    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> listColumns = args.getListColumns();
        // The loop runs backwards so each removal leaves unvisited indexes intact.
        for (int i = listColumns.size() - 1; i >= 0; i--) {
            IListColumn listColumn = listColumns.get(i);
            String listFieldKey = listColumn.getListFieldKey();
            if ("source".equals(listFieldKey) || "busstatus".equals(listFieldKey)
                    || "number".equals(listFieldKey) || "attfileid.managingscope.name".equals(listFieldKey)
                    || "attfileid.adminorg.name".equals(listFieldKey)
                    || "attfileid.empgroup.name".equals(listFieldKey)
                    || "attfileid.dependency.name".equals(listFieldKey)
                    || "attfileid.dependencytype.name".equals(listFieldKey)
                    || "attfileid.agreedlocation.name".equals(listFieldKey)
                    || "attfileid.workplace.name".equals(listFieldKey)) {
                listColumns.remove(listColumn);
            }
        }
        LOG.info("listColumns ={}", listColumns);
    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public void setListFields(List<ListField> listFields) {
                // Adds person.boid, pastvalue and cdedvalue to the loaded fields, so getData can
                // read and rewrite pastvalue and cdedvalue on every row.
                ListField listField = new ListField("person.boid");
                listField.setFieldName("person.boid");
                listField.setEntityName(getEntityType().getName());
                listFields.add(listField);
                ListField pastValueField = new ListField("pastvalue");
                pastValueField.setFieldName("pastvalue");
                pastValueField.setEntityName(getEntityType().getName());
                listFields.add(pastValueField);
                ListField cdedValueField = new ListField("cdedvalue");
                cdedValueField.setFieldName("cdedvalue");
                cdedValueField.setEntityName(getEntityType().getName());
                listFields.add(cdedValueField);
                super.setListFields(listFields);
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The page is loaded first; all changes below apply only to rows between start and
                // start+limit.
                DynamicObjectCollection rows = super.getData(start, limit);
                DynamicSimpleProperty number = new DynamicSimpleProperty(QT_TYPE_NUMBER, String.class, null);
                Set<Object> rowIds = rows
                        .stream()
                        .map(ele -> ele.getLong("id"))
                        .collect(Collectors.toSet());

                // A single query by the page's row ids fetches invalidvalue and settlementvalue
                // for every row at once.
                DynamicObject[] lineDetails = QTLineDetailDBService
                        .lineDetailDao
                        .query("id,invalidvalue,settlementvalue", new QFilter("id", "in",
                                rowIds).toArray());
                Map<Long, BigDecimal> invalidValueById = new HashMap<>(lineDetails.length);
                Map<Long, BigDecimal> settlementValueById = new HashMap<>(lineDetails.length);
                for (DynamicObject line : lineDetails) {
                    invalidValueById.put(line.getLong("id"), line.getBigDecimal("invalidvalue"));
                    settlementValueById.put(line.getLong("id"), line.getBigDecimal("settlementvalue"));
                }

                // The property is registered on the row type before the loop, because row.set on
                // an unknown property would fail.
                rows.getDynamicObjectType().registerSimpleProperty(number);
                for (DynamicObject row : rows) {
                    long id = row.getLong("id");
                    // The quota type number shown is derived from the row id rather than read from
                    // a stored column.
                    String num = QTLineDetailNumHelper.convertNum(id);
                    row.set(QT_TYPE_NUMBER, num);

                    // A row with no matching line detail adds zero. For example, pastvalue 2 with
                    // invalidvalue 1.5 becomes 3.5, and without a match it stays 2.
                    BigDecimal invalidValue = invalidValueById.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal pastValue = row.getBigDecimal("pastvalue");
                    row.set("pastvalue", invalidValue.add(pastValue));

                    // In the same way, settlementvalue is added onto cdedvalue, with zero when the
                    // id is missing from the map.
                    BigDecimal settlementValue = settlementValueById.getOrDefault(id, BigDecimal.ZERO);
                    BigDecimal cdValue = row.getBigDecimal("cdedvalue");
                    row.set("cdedvalue", cdValue.add(settlementValue));
                }

                return rows;
            }
        });
    }
}
