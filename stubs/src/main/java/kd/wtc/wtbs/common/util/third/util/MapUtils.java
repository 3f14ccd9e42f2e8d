// Replacement of the maker's attendance base module, written from its callers: map helpers handed on to commons-collections.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return org.apache.commons.collections.MapUtils.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return org.apache.commons.collections.MapUtils.isNotEmpty(map);
    }
}
