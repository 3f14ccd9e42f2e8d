// Stand-in of the form platform: the filters a list (or one of its filter columns) is about to query with.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private final String fieldName;
    private final List<QFilter> qFilters;
    private QFilter mainOrgQFilter;
    private List<QFilter> dataPermQFilters = new ArrayList<>();

    public SetFilterEvent(Object source, String fieldName, List<QFilter> qFilters) {
        super(source);
        this.fieldName = fieldName;
        this.qFilters = qFilters;
    }

    /** The filter column whose items are queried; null for the list's own rows. */
    public String getFieldName() {
        return fieldName;
    }

    /** The filters, live: a plug-in adds and removes them here. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters;
    }
}
