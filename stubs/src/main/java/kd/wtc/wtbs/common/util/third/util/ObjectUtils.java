// Replacement of the maker's attendance base module, written from its callers: object helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class ObjectUtils {

    /** Not null, and not an empty text, array, collection or map. */
    public static boolean isNotEmpty(Object object) {
        return org.apache.commons.lang3.ObjectUtils.isNotEmpty(object);
    }
}
