// Replacement of the maker's attendance base module, written from its callers: number helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class NumberUtils {

    public static boolean isDigits(String text) {
        return org.apache.commons.lang3.math.NumberUtils.isDigits(text);
    }
}
