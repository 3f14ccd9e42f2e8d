// Stand-in of the form platform: the model of an open form, a row built from the form's fields and entries.
package kd.bos.entity.datamodel;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.FormMeta;
import kd.bos.host.HostView;
import kd.bos.host.Store;

public abstract class AbstractFormDataModel implements IDataModel {

    private final HostView view;
    private final FormMeta meta;
    private DynamicObject dataEntity;
    private int initDepth;

    protected AbstractFormDataModel(HostView view, FormMeta meta) {
        this.view = view;
        this.meta = meta;
    }

    /** A new row of the form's fields, with their default values. */
    public void createNewData() {
        dataEntity = new DynamicObject(meta.entity == null ? meta.id : meta.entity);
        meta.fields.keySet().forEach(field -> dataEntity.set(field, null));
        meta.entries.keySet().forEach(entry -> dataEntity.set(entry, new DynamicObjectCollection(new EntryType(entry))));
        // an entry's default is the number of empty rows it starts with
        meta.defaults.forEach((field, value) -> {
            if (meta.entries.containsKey(field)) {
                createRows(field, ((Number) value).intValue(), new TableValueSetter());
            } else {
                dataEntity.set(field, convert(field, value));
            }
        });
    }

    /** The stored row, for a bill opened with its primary key. */
    public void loadData(DynamicObject row) {
        createNewData();
        row.getValues().forEach(dataEntity::set);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    @Override
    /** An entry field's value in the entry's current row (the row clicked last), else in its first. */
    public Object getValue(String key) {
        String entry = meta.entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, Math.max(view.getCurrentRow(entry), 0));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(meta.entryOf(key));
        return row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, meta.entryOf(key) == null ? -1 : 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = meta.entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryEntity(entry).get(row);
        Object oldValue = target.get(key);
        Object newValue = convert(key, value);
        target.set(key, newValue);
        view.log(key + (entry == null ? "" : "[" + row + "]") + " = " + HostView.text(newValue));
        if (initDepth == 0 && !view.isBinding()) {
            IDataEntityProperty property = () -> key;
            view.firePropertyChanged(new PropertyChangedArgs(property,
                new ChangeData[] {new ChangeData(Math.max(row, 0), oldValue, newValue)}));
        }
    }

    /**
     * A date field takes a Date, "yyyy-MM-dd", "today" or a number of milliseconds; a boolean field "true" or "false"; a basedata field an id or a row;
     * a text field holds any value as its text.
     */
    private Object convert(String key, Object value) {
        String type = meta.fieldType(key);
        if (type == null || value == null) {
            return value;
        }
        if (type.equals("date") && "today".equals(value)) {
            return DateUtils.truncate(new Date(), Calendar.DATE);
        }
        if (type.equals("text") && !(value instanceof String)) {
            return String.valueOf(value);
        }
        if (type.equals("boolean") && value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        if (type.equals("date") && value instanceof String) {
            return Store.toDate((String) value, null);
        }
        if (type.equals("date") && value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (type.startsWith("basedata:") && !(value instanceof DynamicObject)) {
            return Store.find(type.substring("basedata:".length()), value instanceof String ? Long.valueOf((String) value) : value);
        }
        return value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Creates one entry row for each row of values; gives the new rows' indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        return createRows(entryKey, values.getCount(), values);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        return createRows(entryKey, rowCount, new TableValueSetter());
    }

    private int[] createRows(String entryKey, int count, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            meta.entryFields(entryKey).keySet().forEach(field -> row.set(field, null));
            for (Map.Entry<String, List<Object>> column : values.getColumns().entrySet()) {
                row.set(column.getKey(), i < column.getValue().size() ? convert(column.getKey(), column.getValue().get(i)) : null);
            }
            indexes[i] = rows.size() - 1;
            view.log(entryKey + "[" + indexes[i] + "] + " + HostView.text(row));
        }
        return indexes;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return createRows(entryKey, 1, new TableValueSetter())[0];
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        view.log(entryKey + "[" + row + "] deleted");
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        view.log(entryKey + " cleared");
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    /** The entry's focused row: the row clicked last, else the first while it has rows, else -1. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int row = view.getCurrentRow(entryKey);
        return row < 0 && getEntryRowCount(entryKey) > 0 ? 0 : row;
    }

    /** Nothing here asks whether the data changed: not kept. */
    @Override
    public void setDataChanged(boolean changed) {
    }

    /** The form's entity with its entries. */
    @Override
    public MainEntityType getDataEntityType() {
        Map<String, EntityType> entries = new LinkedHashMap<>();
        meta.entries.keySet().forEach(entry -> entries.put(entry, new EntryType(entry)));
        return new MainEntityType(dataEntity.getEntityName(), entries);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }
}
