// Replacement of the maker's attendance base module, written from its callers: array helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return org.apache.commons.lang3.ArrayUtils.isEmpty(array);
    }

    public static boolean isNotEmpty(Object[] array) {
        return org.apache.commons.lang3.ArrayUtils.isNotEmpty(array);
    }
}
