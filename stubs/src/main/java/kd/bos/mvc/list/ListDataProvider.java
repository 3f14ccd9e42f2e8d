// Stand-in of the form platform: loads a list's rows, a page at a time, from the data store; a plug-in may extend it.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private EntityType entityType;
    private List<QFilter> qFilters = new ArrayList<>();

    public EntityType getEntityType() {
        return entityType;
    }

    /** Set by the list: the entity of its rows. */
    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    /** Set by the list before each load: the filters its rows meet. */
    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    /** The store's rows carry every field, so the fields a list loads narrow nothing here. */
    public void setListFields(List<ListField> listFields) {
    }

    /** The rows of the entity that meet every filter, from START, at most LIMIT of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(entityType);
        Store.query(entityType.getName(), qFilters.toArray(new QFilter[0])).stream().skip(start).limit(limit).forEach(rows::add);
        return rows;
    }
}
