// Stand-in of the form platform: a query condition, evaluated on the rows of the data store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row meets this condition and the ones joined to it, from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = cp.startsWith("not") || cp.equals("is not null") || cp.equals("!=") || cp.equals("<>");
        boolean hit = found.stream().anyMatch(this::compare);
        return negative != hit;
    }

    private static void collect(Object node, String path, List<Object> found) {
        if (node instanceof Collection) {
            for (Object item : (Collection<?>) node) {
                collect(item, path, found);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) node;
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = row.get(head);
        if (dot < 0) {
            found.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        } else {
            collect(value, path.substring(dot + 1), found);
        }
    }

    private boolean compare(Object fieldValue) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return same(fieldValue, value);
            case "in":
            case "not in":
                return values().stream().anyMatch(v -> same(fieldValue, v));
            case "like":
            case "not like":
                return fieldValue != null && Pattern.compile(likeRegex(String.valueOf(value)),
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(String.valueOf(fieldValue)).matches();
            case "is null":
            case "is not null":
                return fieldValue == null;
            case ">":
                return fieldValue != null && value != null && order(fieldValue, value) > 0;
            case ">=":
                return fieldValue != null && value != null && order(fieldValue, value) >= 0;
            case "<":
                return fieldValue != null && value != null && order(fieldValue, value) < 0;
            case "<=":
                return fieldValue != null && value != null && order(fieldValue, value) <= 0;
            default:
                throw new IllegalArgumentException("QFilter: unknown compare " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.asList(Arrays.stream((long[]) value).boxed().toArray());
        }
        return Collections.singletonList(value);
    }

    private static String likeRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number || a instanceof Date && b instanceof Date) {
            return order(a, b) == 0;
        }
        return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
    }

    /** Numbers compare by value, dates by time, anything else by its text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable) a).compareTo(b)
            : String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        nests.forEach(n -> text.append(' ').append(n[0]).append(' ').append(n[1]));
        return text.toString();
    }
}
