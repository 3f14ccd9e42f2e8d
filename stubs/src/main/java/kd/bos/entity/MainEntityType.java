// Stand-in of the form platform: the type of a form's or a bill's entity, with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends EntityType {

    private static final long serialVersionUID = 1L;

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, Map<String, ? extends EntityType> entries) {
        super(name);
        allEntities.put(name, this);
        allEntities.putAll(entries);
    }

    /** This entity and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
