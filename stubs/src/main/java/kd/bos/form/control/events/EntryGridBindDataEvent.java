// Stand-in of the form platform: an entry grid binds a page of rows; listeners fill its data.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class EntryGridBindDataEvent extends EventObject {

    private final Map<String, Object> data = new HashMap<>();

    public EntryGridBindDataEvent(Object source) {
        super(source);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
