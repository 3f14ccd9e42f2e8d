// Replacement of the maker's attendance base module, written from its callers: map helpers handed on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;
import java.util.Map;
import java.util.LinkedHashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newHashMap() {
        return com.google.common.collect.Maps.newHashMap();
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return com.google.common.collect.Maps.newLinkedHashMap();
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(expectedSize);
    }

    public static <K, V> HashMap<K, V> newHashMap(Map<? extends K, ? extends V> map) {
        return com.google.common.collect.Maps.newHashMap(map);
    }
}
