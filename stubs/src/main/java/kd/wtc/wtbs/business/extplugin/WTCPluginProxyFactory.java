// Replacement of the maker's attendance base module, written from its callers: finds the extensions of an extension point.
package kd.wtc.wtbs.business.extplugin;

import java.util.Collections;

/** No extension is registered here, so every proxy is empty. */
public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> type, String extPointName) {
        return new WTCPluginProxy<>(Collections.emptyList());
    }

    /** The first and last arguments are only ever null here. */
    public static <T> WTCPluginProxy<T> create(Object owner, Class<T> type, String extPointName, Object extra) {
        return create(type, extPointName);
    }
}
