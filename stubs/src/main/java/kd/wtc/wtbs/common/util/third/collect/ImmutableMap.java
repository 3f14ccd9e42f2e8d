// Replacement of the maker's attendance base module, written from its callers: immutable maps handed on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

public class ImmutableMap {

    /** A map of one entry; a null key or value throws. */
    public static <K, V> com.google.common.collect.ImmutableMap<K, V> of(K key, V value) {
        return com.google.common.collect.ImmutableMap.of(key, value);
    }
}
