// Stand-in of the form platform: the grid of an entry.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.BindingContext;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<EntryGridBindDataListener> bindListeners = new ArrayList<>();
    private final List<PullRefreshListener> pullListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public void addDataBindListener(EntryGridBindDataListener listener) {
        bindListeners.add(listener);
    }

    public void addPullRefreshlisteners(PullRefreshListener listener) {
        pullListeners.add(listener);
    }

    /** Paged when the metadata gives the entry a page size. */
    public boolean isNeedPaged() {
        return view.getMeta().pages.containsKey(key);
    }

    public int getPageRow() {
        return getEntryState().getPageRows();
    }

    public int getRuleCount() {
        return 0;
    }

    /** The row's values, in the order of the entry's fields. */
    public List<Object> getRowBindValue(BindingContext context) {
        DynamicObject row = (DynamicObject) context.getDataEntity();
        return view.getMeta().entryFields(key).keySet().stream().map(row::get).collect(Collectors.toList());
    }

    /** The user clicks a row: it becomes the entry's current row. */
    public void clickRow(int row) {
        view.setCurrentRow(key, row);
        RowClickEvent event = new RowClickEvent(this, row);
        new ArrayList<>(rowClickListeners).forEach(l -> l.entryRowClick(event));
    }

    /** The user clicks the hyperlink in a row. */
    public void clickHyperLink(int row) {
        view.setCurrentRow(key, row);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, row);
        new ArrayList<>(hyperListeners).forEach(l -> l.hyperLinkClick(event));
    }

    public void pullRefresh() {
        PullRefreshEvent event = new PullRefreshEvent(this);
        new ArrayList<>(pullListeners).forEach(l -> l.pullRefesh(event));
    }

    /** Shows the page (from 1): the listeners fill the rows. */
    public void bindData(int page) {
        if (bindListeners.isEmpty()) {
            return;
        }
        getEntryState().setCurrentPageIndex(page);
        EntryGridBindDataEvent event = new EntryGridBindDataEvent(this);
        new ArrayList<>(bindListeners).forEach(l -> l.entryGridBindData(event));
        view.setState(key, "page", getEntryState().getCurrentPageIndex() + " of " + event.getData().get("pagecount")
            + ", rows " + event.getData().get("rows"));
    }
}
