// Stand-in of the form platform: a tab; its pages come from the metadata or from the plug-ins.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.host.Host;

public class Tab extends Container {

    private final List<TabSelectListener> listeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    private List<String> pages() {
        return view.getTabPages(key);
    }

    /** The current page: the one selected last, else the first. */
    public String getCurrentTab() {
        Object current = view.getState(key, "current");
        return current != null ? (String) current : pages().isEmpty() ? "" : pages().get(0);
    }

    /** Makes the page current and fires tabSelected at once. */
    public void selectTab(String page) {
        view.setState(key, "current", page);
        fire(page);
    }

    /**
     * Makes the page current; as the client does, tabSelected follows once the current event is done, if the page changed.
     * Of a tab whose pages the plug-ins built, no page is current until one is made so.
     */
    public void activeTab(String page) {
        List<String> designed = view.getMeta().tabs.getOrDefault(key, Collections.emptyList());
        Object current = view.getState(key, "current");
        boolean changed = !page.equals(current != null ? current : designed.isEmpty() ? null : designed.get(0));
        view.setState(key, "current", page);
        if (changed) {
            Host.later(view, () -> fire(page));
        }
    }

    private void fire(String page) {
        TabSelectEvent event = new TabSelectEvent(this, page);
        new ArrayList<>(listeners).forEach(l -> l.tabSelected(event));
    }

    public void deleteControls(String... keys) {
        for (String page : keys) {
            pages().remove(page);
        }
        view.setState(key, "pages", String.join(",", pages()));
    }

    public void addControls(List<Map<String, Object>> controls) {
        controls.forEach(control -> {
            pages().add((String) control.get("key"));
            view.setState((String) control.get("key"), "text", control.get("name"));
        });
        view.setState(key, "pages", String.join(",", pages()));
    }
}
