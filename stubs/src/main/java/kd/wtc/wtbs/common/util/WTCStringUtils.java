// Replacement of the maker's attendance base module, written from its callers: text helpers handed on to commons-lang3.
package kd.wtc.wtbs.common.util;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WTCStringUtils {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** The parts between the separator's characters, empty parts left out. */
    public static String[] split(String text, String separator) {
        return StringUtils.split(text, separator);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static String joinStr(String... texts) {
        return StringUtils.join(texts);
    }

    public static String join(List<String> texts, String separator) {
        return StringUtils.join(texts, separator);
    }
}
