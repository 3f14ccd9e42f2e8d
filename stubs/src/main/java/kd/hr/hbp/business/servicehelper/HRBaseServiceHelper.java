// Replacement of the maker's HR base module, written from its callers: reads and writes one entity in the data store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return Store.find(entityName, pk);
    }

    public boolean isExists(Object pk) {
        return Store.find(entityName, pk) != null;
    }
}
