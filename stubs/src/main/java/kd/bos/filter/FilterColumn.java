// Stand-in of the form platform: a column of a list's filter container, with the values it starts with.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterColumn {

    private final String fieldName;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... values) {
        setDefaultValues(Arrays.asList(values));
    }

    public void setDefaultValues(List<?> values) {
        defaultValues = new ArrayList<>(values);
    }
}
