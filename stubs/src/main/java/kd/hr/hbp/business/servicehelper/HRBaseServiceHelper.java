// Replacement of the maker's HR base module, written from its callers: reads and writes one entity in the data store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormMeta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    /**
     * A name of a form whose metadata gives the entity its data belongs to stands for that entity: the self-service
     * form wtss_qtlinedetail holds the quota line details of wtp_qtlinedetail.
     */
    public HRBaseServiceHelper(String entityName) {
        FormMeta form = FormMeta.load(entityName);
        this.entityName = form != null && form.entity != null ? form.entity : entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.find(entityName, pk);
    }

    /** The row of the primary key, or null; it carries all its fields, whichever are named. */
    public DynamicObject queryOne(String fields, Object pk) {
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

    /** The first row that meets the filter, with its entries, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(new QFilter[] {filter});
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

    /** Copies of the rows that meet the filters; the rows carry all their fields, whichever are named. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }
}
