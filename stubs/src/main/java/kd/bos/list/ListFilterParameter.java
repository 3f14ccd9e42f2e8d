// Stand-in of the form platform: the filters a list form is opened with, all of which its rows meet.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private List<QFilter> qFilters;

    private QFilter filter;

    public ListFilterParameter() {
        this(null, null);
    }

    /** The stand-in's lists keep the store's order, whatever the order-by. */
    public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters == null ? new ArrayList<>() : qFilters;
    }

    /** Sets the one filter of setFilter, beside the others the rows must meet; a later call replaces it. */
    public void setFilter(QFilter filter) {
        qFilters.remove(this.filter);
        this.filter = filter;
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
