// Stand-in of the form platform: a plain-valued property of an entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicSimpleProperty implements IDataEntityProperty, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    /** The stand-in keeps the name only: a row holds a value of any type, and none by default. */
    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
