// Stand-in of the form platform: the user searches with a common filter of a list's filter container.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {

    private final Map<String, List<Object>> currentCommonFilter;

    public FilterContainerSearchClickArgs(Object source, Map<String, List<Object>> currentCommonFilter) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
    }

    /** "FieldName": the filter's field, "Value": its values; live, a plug-in may change the values searched with. */
    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }
}
