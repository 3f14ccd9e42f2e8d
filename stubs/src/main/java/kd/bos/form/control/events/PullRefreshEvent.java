// Stand-in of the form platform: the user pulled a list to refresh it.
package kd.bos.form.control.events;

import java.util.EventObject;

public class PullRefreshEvent extends EventObject {

    public PullRefreshEvent(Object source) {
        super(source);
    }
}
