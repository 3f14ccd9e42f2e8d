// Replacement of the maker's HR common module, written from its callers: collection helpers handed on to commons-collections.
package kd.hr.hbp.common.util;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

public class HRCollUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
