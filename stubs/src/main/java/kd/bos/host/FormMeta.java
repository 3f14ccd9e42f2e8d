// Stand-in of the form platform: a form's metadata, read from forms/FORMID.json on the class path.
package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

public final class FormMeta {

    public final String id;
    /** form, bill, list or mobile. */
    public final String kind;
    /** The bill entity the form's data or list rows belong to. */
    public final String entity;
    public final String caption;
    public final List<String> plugins;
    /** Control key -> control type (the simple name of a kd.bos control class). */
    public final Map<String, String> controls;
    /** Header field -> type: text, date, boolean, number, or basedata:ENTITY. */
    public final Map<String, String> fields;
    /** Entry key -> its fields and their types. */
    public final Map<String, LinkedHashMap<String, String>> entries;
    public final Map<String, Object> defaults;
    /** Control key -> the operation it runs. */
    public final Map<String, String> buttons;
    /** Operation key -> what it does: refresh, save or close; any other key does nothing. */
    public final Map<String, String> operations;
    /** Controls hidden when the form opens. */
    public final List<String> hidden;
    /** Tab key -> its pages. */
    public final Map<String, List<String>> tabs;
    /** Entry key -> rows a page, for the entries shown in pages. */
    public final Map<String, Integer> pages;
    /** A list's common filter columns: field -> type (date, basedata:ENTITY or text). */
    public final Map<String, String> filters;
    /** A list's fast filter columns. */
    public final List<String> fastfilters;
    /** The list's columns, as fields of its entity. */
    public final List<String> columns;

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        kind = json.getString("kind") == null ? "form" : json.getString("kind");
        entity = json.getString("entity");
        caption = json.getString("caption");
        plugins = list(json, "plugins");
        controls = map(json, "controls", new TypeReference<LinkedHashMap<String, String>>() { });
        fields = map(json, "fields", new TypeReference<LinkedHashMap<String, String>>() { });
        entries = map(json, "entries", new TypeReference<LinkedHashMap<String, LinkedHashMap<String, String>>>() { });
        defaults = map(json, "defaults", new TypeReference<LinkedHashMap<String, Object>>() { });
        buttons = map(json, "buttons", new TypeReference<LinkedHashMap<String, String>>() { });
        operations = map(json, "operations", new TypeReference<LinkedHashMap<String, String>>() { });
        hidden = list(json, "hidden");
        tabs = map(json, "tabs", new TypeReference<LinkedHashMap<String, List<String>>>() { });
        pages = map(json, "pages", new TypeReference<LinkedHashMap<String, Integer>>() { });
        columns = list(json, "columns");
        filters = map(json, "filters", new TypeReference<LinkedHashMap<String, String>>() { });
        fastfilters = list(json, "fastfilters");
    }

    private static List<String> list(JSONObject json, String key) {
        return json.containsKey(key) ? json.getJSONArray(key).toJavaList(String.class) : new ArrayList<>();
    }

    private static <T extends Map<String, ?>> T map(JSONObject json, String key, TypeReference<T> type) {
        String text = json.containsKey(key) ? json.getString(key) : "{}";
        return JSON.parseObject(text, type);
    }

    /** The form's metadata, or null for a form that has none here (a form of another module). */
    public static FormMeta load(String formId) {
        try (InputStream in = FormMeta.class.getResourceAsStream("/forms/" + formId + ".json")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new FormMeta(formId, JSON.parseObject(out.toString("UTF-8"), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("form " + formId, e);
        }
    }

    /** The entry that holds the field, or null for a header field. */
    public String entryOf(String field) {
        for (Map.Entry<String, LinkedHashMap<String, String>> entry : entries.entrySet()) {
            if (entry.getValue().containsKey(field)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The field's type, wherever it is, or null when the form has no such field. */
    public String fieldType(String field) {
        String entry = entryOf(field);
        return entry == null ? fields.get(field) : entries.get(entry).get(field);
    }

    public Map<String, String> entryFields(String entry) {
        return entries.containsKey(entry) ? entries.get(entry) : Collections.emptyMap();
    }
}
