// Stand-in of the form platform: a toolbar item was clicked.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ItemClickEvent extends EventObject {

    public ItemClickEvent(Object source) {
        super(source);
    }
}
