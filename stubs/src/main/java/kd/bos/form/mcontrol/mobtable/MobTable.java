// Stand-in of the form platform: a mobile table; when the form binds, its handler gives the rows shown.
package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerListener;

public class MobTable extends Control {

    private final List<MobTablePackageDataHandlerListener> listeners = new ArrayList<>();

    public void addMobTablePackageDataHandlerListener(MobTablePackageDataHandlerListener listener) {
        listeners.add(listener);
    }

    /** Asks the listeners for the handler and shows its rows. */
    public void bindData() {
        for (MobTablePackageDataHandlerListener listener : listeners) {
            MobTablePackageDataHandlerEvent event = new MobTablePackageDataHandlerEvent(this);
            listener.handle(event);
            if (event.getMobTablePackageDataHandler() != null) {
                view.setState(key, "data", JSON.toJSONString(event.getMobTablePackageDataHandler().packageData()));
            }
        }
    }
}
