// Stand-in of the form platform: raised once, asking whether a list offers custom sums (the stand-in shows no sums).
package kd.bos.list.events;

import java.util.EventObject;

public class EnableCustomSumEvent extends EventObject {

    public EnableCustomSumEvent(Object source) {
        super(source);
    }

    public void setEnableCustomSum(boolean enable) {
    }
}
