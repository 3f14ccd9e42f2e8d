// Replacement of the maker's attendance base module, written from its callers: map helpers handed on to commons-collections.
package kd.wtc.wtbs.common.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

import com.alibaba.fastjson.JSONObject;

public class WTCMaps {

    public static boolean isEmpty(Map<?, ?> map) {
        return MapUtils.isEmpty(map);
    }

    /** A mutable copy of the JSON object's entries. */
    public static Map<String, Object> JsonToMap(JSONObject json) {
        return new HashMap<>(json);
    }
}
