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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    /** A filter joined to another one with "and" or "or". */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Joins the filter to this one, which it changes and returns. */
    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** The filters joined to this one, in order; the stand-in gives them all, whatever the flag. */
    public List<QFilterNest> getNests(boolean all) {
        return nests;
    }

    /** The filter as JSON: property, cp, value and the joined filters. */
    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    private JSONObject toMap() {
        JSONObject map = new JSONObject(true);
        map.put("property", property);
        map.put("cp", cp);
        map.put("value", value);
        map.put("nests", nests.stream().map(n -> new JSONObject(true).fluentPut("op", n.op).fluentPut("filter", n.filter.toMap()))
            .toArray());
        return map;
    }

    public static QFilter fromSerializedString(String text) {
        return fromMap(JSON.parseObject(text));
    }

    private static QFilter fromMap(JSONObject map) {
        QFilter filter = new QFilter(map.getString("property"), map.getString("cp"), map.get("value"));
        for (Object nest : map.getJSONArray("nests")) {
            JSONObject join = (JSONObject) nest;
            filter.nests.add(new QFilterNest(join.getString("op"), fromMap(join.getJSONObject("filter"))));
        }
        return filter;
    }

    /** Whether the row meets this condition and the ones joined to it, from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (QFilterNest nest : nests) {
            boolean next = nest.filter.test(row);
            result = "and".equals(nest.op) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            // A field the row lacks counts as a single null value, so "!=" and "not in" pass it
            // here, where a SQL condition on a null field is never true.
            found.add(null);
        }
        boolean negative = cp.startsWith("not") || cp.equals("is not null") || cp.equals("!=") || cp.equals("<>");
        // A path through entry rows gathers one value per row, and the condition holds when any of
        // them meets it; for example, a bill with qty values 2 and 6 passes "qty > 5".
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
        nests.forEach(n -> text.append(' ').append(n.op).append(' ').append(n.filter));
        return text.toString();
    }
}
