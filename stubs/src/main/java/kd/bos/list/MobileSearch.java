// Stand-in of the form platform: a mobile search box.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {

    private final List<MobileSearchTextChangeListener> listeners = new ArrayList<>();

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        listeners.add(listener);
    }

    public String getText() {
        return (String) view.getState(key, "text");
    }

    /** The user submits the text. */
    public void search(String text) {
        view.setState(key, "text", text);
        MobileSearchTextChangeEvent event = new MobileSearchTextChangeEvent(this, text);
        new ArrayList<>(listeners).forEach(l -> l.click(event));
    }
}
