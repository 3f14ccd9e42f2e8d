// Stand-in of the form platform: a list of the rows of a bill entity, taken from the data store.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private FilterParameter clientQueryFilterParameter;
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRow currentSelectedRow;

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void setClientQueryFilterParameter(FilterParameter parameter) {
        this.clientQueryFilterParameter = parameter;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    /** The rows shown, queried again with the list's filters. */
    public List<DynamicObject> refresh() {
        List<QFilter> filters = new ArrayList<>();
        if (clientQueryFilterParameter != null) {
            filters.addAll(clientQueryFilterParameter.getQFilters());
        }
        rows = Store.query(view.getListEntity(), filters.toArray(new QFilter[0]));
        view.log(key + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder line = new StringBuilder();
            for (String column : view.getMeta().columns) {
                line.append(line.length() == 0 ? "" : " | ").append(HostView.text(rows.get(i).get(column)));
            }
            view.log("  #" + i + " " + (line.length() == 0 ? HostView.text(rows.get(i)) : line));
        }
        return rows;
    }

    /** The user clicks the hyperlink of a row; unless a plug-in cancels it, the row's bill form opens. */
    public void clickHyperLink(int rowIndex) {
        currentSelectedRow = new ListSelectedRow(rows.get(rowIndex).getPkValue());
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, view.getMeta().columns.isEmpty() ? null : view.getMeta().columns.get(0), rowIndex);
        new ArrayList<>(hyperListeners).forEach(l -> l.hyperLinkClick(event));
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(view.getListEntity());
        bill.setPkId(currentSelectedRow.getPrimaryKeyValue());
        bill.getOpenStyle().setShowType(ShowType.Modal);
        BeforeShowBillFormEvent before = new BeforeShowBillFormEvent(this, bill);
        view.plugins(AbstractListPlugin.class).forEach(p -> p.beforeShowBill(before));
        if (!before.isCancel()) {
            view.showForm(bill);
        }
    }
}
