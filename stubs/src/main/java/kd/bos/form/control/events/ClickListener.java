// Stand-in of the form platform: hears clicks on a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void beforeClick(BeforeClickEvent event) {
    }

    void click(EventObject event);
}
