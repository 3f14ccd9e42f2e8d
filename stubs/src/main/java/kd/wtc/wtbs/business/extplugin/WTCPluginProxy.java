// Replacement of the maker's attendance base module, written from its callers: the extensions registered on an extension point.
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final List<T> plugins;

    WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    /** Runs the action on each extension. */
    public void invokeReplace(Consumer<T> action) {
        plugins.forEach(action);
    }
}
