// Replacement of the maker's attendance base module, written from its callers: reads the id of a reference.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /** The id of the reference held under the key, or the number held there; 0 when absent or null. */
    public static long getBaseDataId(DynamicObject dy, String key) {
        Object value = dy == null || !dy.containsProperty(key) ? null : dy.get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
