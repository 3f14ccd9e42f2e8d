// Replacement of the maker's HR base module, written from its callers: reads and writes one entity in the data store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.find(entityName, pk);
    }

    /** The first row that meets the filters, or null. */
    public DynamicObject queryOne(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean isExists(Object pk) {
        return Store.find(entityName, pk) != null;
    }

    /** Copies of the rows that meet the filters. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.find(entityName, pk);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    /** Writes the row; a row without an id gets a new one, which is returned. */
    public Object saveOne(DynamicObject row) {
        Store.save(row);
        return row.getPkValue();
    }
}
