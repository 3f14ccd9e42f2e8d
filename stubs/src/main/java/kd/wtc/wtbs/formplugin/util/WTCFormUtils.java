// Replacement of the maker's attendance base module, written from its callers: form helpers.
package kd.wtc.wtbs.formplugin.util;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.form.IFormView;

public class WTCFormUtils {

    /** Locks the radio items of those keys; a null key locks nothing. */
    public static void lockRadioFields(IFormView view, String[] keys) {
        view.setEnable(Boolean.FALSE, Arrays.stream(keys).filter(Objects::nonNull).toArray(String[]::new));
    }
}
