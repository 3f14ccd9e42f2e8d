// Stand-in of the form platform: the type of an entity row, its name and the properties registered on it.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<DynamicSimpleProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A property the stored rows lack, such as a value a list computes; a row holds any property set on it. */
    public void registerSimpleProperty(DynamicSimpleProperty property) {
        properties.add(property);
    }
}
