// Replacement of the maker's HR common module, written from its callers: map helpers handed on to commons-collections.
package kd.hr.hbp.common.util;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class HRMapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return MapUtils.isEmpty(map);
    }
}
