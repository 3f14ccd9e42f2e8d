// Replacement of the maker's attendance base module, written from its callers: collection helpers handed on to commons-collections.
package kd.wtc.wtbs.common.util;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

public class WTCCollections {

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
