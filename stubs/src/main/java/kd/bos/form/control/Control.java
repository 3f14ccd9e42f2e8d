// Stand-in of the form platform: a control of a form; what it shows is kept by the form's view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.host.HostView;

public class Control {

    protected HostView view;
    protected String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void setView(IFormView view) {
        this.view = (HostView) view;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control; false when a listener's beforeClick cancelled it. */
    public boolean click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        new ArrayList<>(clickListeners).forEach(l -> l.beforeClick(before));
        if (before.isCancel()) {
            return false;
        }
        EventObject event = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(l -> l.click(event));
        return true;
    }
}
