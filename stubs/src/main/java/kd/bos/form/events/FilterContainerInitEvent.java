// Stand-in of the form platform: the filter columns of a list's filter container, as it is being set up.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent {

    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> fastFilterColumns;

    public FilterContainerInitEvent(List<FilterColumn> commonFilterColumns, List<FilterColumn> fastFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
        this.fastFilterColumns = fastFilterColumns;
    }

    /** The common filter columns, live. */
    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    /** The fast filter columns, live. */
    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }
}
