// Stand-in of the form platform: the row a control binds its values from.
package kd.bos.form;

import kd.bos.entity.EntityType;

public class BindingContext {

    private final Object dataEntity;

    public BindingContext(EntityType entityType, Object dataEntity, int rowIndex) {
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
