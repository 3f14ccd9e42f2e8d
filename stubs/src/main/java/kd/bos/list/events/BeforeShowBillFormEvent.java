// Stand-in of the form platform: raised before a list opens its bill form; cancelling keeps it shut.
package kd.bos.list.events;

import java.util.EventObject;

public class BeforeShowBillFormEvent extends EventObject {

    private boolean cancel;

    public BeforeShowBillFormEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
