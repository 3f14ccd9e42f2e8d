// Stand-in of the form platform: the values of entry rows to create, field by field.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    public void addField(String field, Object... values) {
        columns.computeIfAbsent(field, k -> new ArrayList<>()).addAll(Arrays.asList(values));
    }

    public void set(String field, Object value, int row) {
        List<Object> column = columns.computeIfAbsent(field, k -> new ArrayList<>());
        while (column.size() <= row) {
            column.add(null);
        }
        column.set(row, value);
    }

    public int getCount() {
        return columns.values().stream().mapToInt(List::size).max().orElse(0);
    }

    public Map<String, List<Object>> getColumns() {
        return columns;
    }
}
