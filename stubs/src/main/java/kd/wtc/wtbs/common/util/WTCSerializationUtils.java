// Replacement of the maker's attendance base module, written from its callers: serialization handed on to the platform's.
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.serialization.SerializationUtils;

public class WTCSerializationUtils {

    public static String toJsonString(Object value) {
        return SerializationUtils.toJsonString(value);
    }

    public static String serializeToBase64(Object value) {
        return SerializationUtils.serializeToBase64(value);
    }

    public static Object deSerializeFromBase64(String text) {
        return SerializationUtils.deSerializeFromBase64(text);
    }
}
