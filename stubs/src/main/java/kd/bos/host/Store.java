// Stand-in of the form platform: the in-memory data store, entity number -> rows, loaded from JSON.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.topdesk.timetransformer.TimeTransformer;
import com.topdesk.timetransformer.TransformingTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long nextId = 3_000_000_000_000_000_000L;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
    }

    public static void loadFile(String path) throws IOException {
        load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * Adds the rows of {"entity_number": [{row}, ...]}. With "$today": "yyyy-MM-dd" the clock (through the
     * time-transformer agent the JVM runs with) stands at that day, 12:00, and runs from there.
     */
    public static void load(String json) {
        JSONObject data = JSON.parseObject(json);
        if (data.containsKey("$today")) {
            TimeTransformer.setTime(TransformingTime.INSTANCE);
            TransformingTime.INSTANCE.apply(TransformingTime.change()
                .at(LocalDate.parse((String) data.remove("$today")).atTime(12, 0).atZone(ZoneId.systemDefault())).start());
        }
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                rows(entity).add(toRow(entity, (JSONObject) row));
            }
        }
    }

    private static DynamicObject toRow(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(entity);
        json.forEach((key, value) -> row.set(key, toValue(key, value)));
        return row;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof JSONObject) {
            return toRow(key, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (!array.isEmpty() && array.get(0) instanceof JSONObject) {
                DynamicObjectCollection entry = new DynamicObjectCollection(key);
                array.forEach(item -> entry.add(toRow(key, (JSONObject) item)));
                return entry;
            }
            return new ArrayList<>(array);
        }
        if (value instanceof String) {
            return toDate((String) value, value);
        }
        return "id".equals(key) && value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    /** "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" become dates; any other text gives the fallback. */
    public static Object toDate(String text, Object fallback) {
        String format = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
            : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        try {
            return format == null ? fallback : new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }

    /** A copy of every table, for restore. */
    public static Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((entity, rows) -> copy.put(entity, rows.stream().map(Store::copy).collect(Collectors.toList())));
        return copy;
    }

    public static void restore(Map<String, List<DynamicObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }

    public static List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Copies of the rows that meet every filter. */
    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return rows(entity).stream()
            .filter(row -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row)))
            .map(Store::copy).collect(Collectors.toList());
    }

    public static DynamicObject find(String entity, Object pk) {
        List<DynamicObject> found = query(entity, new QFilter("id", "=", pk));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Writes the row, replacing the one with its id; a row without an id gets a new one. */
    public static void save(DynamicObject row) {
        if (row.getPkValue() == null || row.getLong("id") == 0L) {
            row.set("id", nextId++);
        }
        List<DynamicObject> rows = rows(row.getEntityName());
        rows.removeIf(r -> r.getLong("id") == row.getLong("id"));
        rows.add(copy(row));
    }

    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getEntityName());
        row.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = new DynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(r -> entry.add(copy(r)));
                value = entry;
            }
            copy.set(key, value);
        });
        return copy;
    }
}
