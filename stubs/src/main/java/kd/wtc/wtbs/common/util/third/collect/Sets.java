// Replacement of the maker's attendance base module, written from its callers: set helpers handed on to Guava.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public class Sets {

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }
}
