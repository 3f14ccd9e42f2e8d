// Stand-in of the form platform: a list of the rows of a bill entity, taken from the data store through a data provider.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;


import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private FilterParameter clientQueryFilterParameter;
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRow currentSelectedRow;
    private ListSelectedRowCollection selectedRows;
    /** Made on the first load, with the columns and the filter container. */
    private ListDataProvider provider;
    private List<String> columns;
    /** Common filter column -> its type in the metadata: date, basedata:ENTITY or text. */
    private final Map<String, String> filterTypes = new LinkedHashMap<>();
    /** Common filter column -> the values it filters with. */
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();

    /** The form's list: its first BillList control, or null. */
    public static BillList of(IFormView view) {
        HostView host = (HostView) view;
        return host.getMeta().controls.entrySet().stream().filter(e -> "BillList".equals(e.getValue()))
            .map(e -> (BillList) host.getControl(e.getKey())).findFirst().orElse(null);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void setClientQueryFilterParameter(FilterParameter parameter) {
        this.clientQueryFilterParameter = parameter;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    /** The rows selected: at first those the list was opened with, then the row the user picked. */
    public ListSelectedRowCollection getSelectedRows() {
        if (selectedRows == null) {
            selectedRows = new ListSelectedRowCollection();
            Object[] keys = parameter().getSelectedRows();
            if (keys != null) {
                Arrays.stream(keys).filter(Objects::nonNull).forEach(key -> selectedRows.add(new ListSelectedRow(key)));
            }
        }
        return selectedRows;
    }

    public IListModel getListModel() {
        return () -> rows.size();
    }

    private ListShowParameter parameter() {
        return view.getFormShowParameter() instanceof ListShowParameter ? (ListShowParameter) view.getFormShowParameter()
            : new ListShowParameter();
    }

    /**
     * Loads the rows again: the filters the list was opened with and those of its filter container go
     * through the plug-ins' setFilter, then the client query filters join them; the data provider loads
     * the rows meeting them all.
     */
    public List<DynamicObject> refresh() {
        List<AbstractListPlugin> plugins = view.plugins(AbstractListPlugin.class);
        if (provider == null) {
            create(plugins);
        }
        List<QFilter> filters = new ArrayList<>(parameter().getListFilterParameter().getQFilters());
        String otherFilters = view.getFormShowParameter().getCustomParam("_otherFilters_");
        if (otherFilters != null) {
            filters.add(QFilter.fromSerializedString(otherFilters));
        }
        filterValues.forEach((field, values) -> filters.add(filterOf(field, values)));
        filters.removeIf(Objects::isNull);
        SetFilterEvent event = new SetFilterEvent(this, null, filters);
        plugins.forEach(p -> p.setFilter(event));
        List<QFilter> query = new ArrayList<>(event.getQFilters());
        query.add(event.getMainOrgQFilter());
        query.addAll(event.getDataPermQFilters());
        if (clientQueryFilterParameter != null) {
            query.addAll(clientQueryFilterParameter.getQFilters());
        }
        provider.setQFilters(query);
        provider.setListFields(columns.stream().map(ListField::new).collect(Collectors.toList()));
        rows = provider.getData(0, Integer.MAX_VALUE);
        if (!filterValues.isEmpty()) {
            view.log(key + " filters " + filterValues);
        }
        view.log(key + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder line = new StringBuilder();
            for (String column : columns) {
                line.append(line.length() == 0 ? "" : " | ").append(HostView.text(rows.get(i).get(column)));
            }
            view.log("  #" + i + " " + (line.length() == 0 ? HostView.text(rows.get(i)) : line));
        }
        return rows;
    }

    /** The first load sets up the filter container, the columns and the data provider, firing the plug-ins' events. */
    private void create(List<AbstractListPlugin> plugins) {
        List<FilterColumn> common = new ArrayList<>();
        view.getMeta().filters.forEach((field, type) -> common.add(filterColumn(field, type, plugins)));
        List<FilterColumn> fast = view.getMeta().fastfilters.stream().map(FilterColumn::new).collect(Collectors.toList());
        FilterContainerInitArgs init = new FilterContainerInitArgs(new FilterContainerInitEvent(common, fast));
        plugins.forEach(p -> p.filterContainerInit(init));
        for (FilterColumn column : common) {
            filterValues.put(column.getFieldName(), column.getDefaultValues());
            if (column instanceof CommonBaseDataFilterColumn) {
                view.log(key + " " + column.getFieldName() + " items " + ((CommonBaseDataFilterColumn) column).getComboItems());
            }
        }
        if (!fast.isEmpty()) {
            view.log(key + " fast filters " + fast.stream().map(FilterColumn::getFieldName).collect(Collectors.toList()));
        }
        EnableCustomSumEvent sum = new EnableCustomSumEvent(this);
        plugins.forEach(p -> p.setEnableCustomSum(sum));
        List<IListColumn> listColumns = view.getMeta().columns.stream().map(c -> (IListColumn) () -> c).collect(Collectors.toList());
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(this, listColumns);
        plugins.forEach(p -> p.beforeCreateListColumns(columnArgs));
        columns = listColumns.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this, new ListDataProvider());
        plugins.forEach(p -> p.beforeCreateListDataProvider(providerArgs));
        provider = providerArgs.getListDataProvider();
        provider.setEntityType(new MainEntityType(view.getListEntity(), Collections.emptyMap()));
    }

    /** A basedata column offers the rows of its entity that meet the plug-ins' filterColumnSetFilter filters. */
    private FilterColumn filterColumn(String field, String type, List<AbstractListPlugin> plugins) {
        filterTypes.put(field, type);
        if (!type.startsWith("basedata:")) {
            return new FilterColumn(field);
        }
        CommonBaseDataFilterColumn column = new CommonBaseDataFilterColumn(field);
        SetFilterEvent event = new SetFilterEvent(this, field, new ArrayList<>());
        plugins.forEach(p -> p.filterColumnSetFilter(event));
        Store.query(type.substring("basedata:".length()), event.getQFilters().toArray(new QFilter[0]))
            .forEach(row -> column.getComboItems().add(new ComboItem(row.getString("name"), row.getString("id"))));
        return column;
    }

    /**
     * A date column's values are its first and last day ("yyyy-MM-dd" or dates): the filter is
     * field >= first and field < the day after the last, the end nested; anything else gives no filter.
     * A basedata column's values are ids of the field's reference; a text column's, the texts.
     */
    private QFilter filterOf(String field, List<Object> values) {
        String type = filterTypes.get(field);
        if (values.isEmpty()) {
            return null;
        }
        if ("date".equals(type)) {
            Object start = values.size() == 2 ? toDate(values.get(0)) : null;
            Object end = values.size() == 2 ? toDate(values.get(1)) : null;
            if (!(start instanceof Date) || !(end instanceof Date)) {
                return null;
            }
            return new QFilter(field, ">=", start).and(new QFilter(field, "<", DateUtils.addDays((Date) end, 1)));
        }
        return new QFilter(type.startsWith("basedata:") ? StringUtils.substringBeforeLast(field, ".") : field, "in", values);
    }

    private static Object toDate(Object value) {
        return value instanceof Date ? value : Store.toDate(String.valueOf(value), null);
    }

    /** The user searches with a common filter column's values; the plug-ins may change them first. */
    public void searchFilter(String field, Object... values) {
        Map<String, List<Object>> current = new HashMap<>();
        current.put("FieldName", new ArrayList<>(Collections.singletonList(field)));
        current.put("Value", new ArrayList<>(Arrays.asList(values)));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, current);
        view.plugins(AbstractListPlugin.class).forEach(p -> p.filterContainerSearchClick(args));
        filterValues.put(field, current.get("Value"));
        refresh();
    }

    /**
     * The user opens the lookup of a basedata filter column: a lookup list of its entity, with the
     * plug-ins' filterContainerBeforeF7Select filters; the row chosen there is searched with.
     */
    public void openFilterLookup(String field) {
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId(filterTypes.get(field).substring("basedata:".length()));
        lookup.setLookUp(true);
        lookup.getOpenStyle().setShowType(ShowType.Modal);
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, field, lookup.getListFilterParameter().getQFilters());
        view.plugins(AbstractListPlugin.class).forEach(p -> p.filterContainerBeforeF7Select(event));
        Consumer<ClosedCallBackEvent> chosen = e -> {
            if (e.getReturnData() instanceof ListSelectedRowCollection) {
                searchFilter(field, ((ListSelectedRowCollection) e.getReturnData()).stream()
                    .map(row -> String.valueOf(row.getPrimaryKeyValue())).toArray());
            }
        };
        lookup.setCloseCallBack(new CloseCallBack(chosen, field));
        view.showForm(lookup);
    }

    private void select(int rowIndex) {
        currentSelectedRow = new ListSelectedRow(rows.get(rowIndex).getPkValue());
        selectedRows = new ListSelectedRowCollection();
        selectedRows.add(currentSelectedRow);
    }

    /** The user clicks a row: it becomes the selection; a tap on a mobile list also opens it, as a double click does. */
    public void chooseRow(int rowIndex) {
        select(rowIndex);
        if (parameter() instanceof MobileListShowParameter) {
            open();
        }
    }

    /** The user double-clicks a row: unless a plug-in cancels it, the row is opened. */
    public void doubleClickRow(int rowIndex) {
        select(rowIndex);
        ListRowClickEvent event = new ListRowClickEvent(this);
        view.plugins(AbstractListPlugin.class).forEach(p -> p.listRowDoubleClick(event));
        if (!event.isCancel()) {
            open();
        }
    }

    /** A lookup list returns the selected row to its opener and closes; any other list shows the row's bill. */
    private void open() {
        if (parameter().isLookUp()) {
            view.returnDataToParent(getSelectedRows());
            view.close();
        } else {
            showBill();
        }
    }

    /** The user clicks the hyperlink of a row: unless a plug-in cancels it, the listeners hear it and the row's bill form opens. */
    public void clickHyperLink(int rowIndex) {
        select(rowIndex);
        HyperLinkClickArgs args = new HyperLinkClickArgs(this);
        view.plugins(AbstractListPlugin.class).forEach(p -> p.billListHyperLinkClick(args));
        if (args.isCancel()) {
            return;
        }
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, rowIndex);
        new ArrayList<>(hyperListeners).forEach(l -> l.hyperLinkClick(event));
        showBill();
    }

    /** Unless a plug-in's beforeShowBill cancels it, the selected row's bill form opens. */
    private void showBill() {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(view.getListEntity());
        bill.setPkId(currentSelectedRow.getPrimaryKeyValue());
        bill.getOpenStyle().setShowType(ShowType.Modal);
        BeforeShowBillFormEvent before = new BeforeShowBillFormEvent(this);
        view.plugins(AbstractListPlugin.class).forEach(p -> p.beforeShowBill(before));
        if (!before.isCancel()) {
            view.showForm(bill);
        }
    }
}
