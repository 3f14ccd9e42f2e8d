// Stand-in of the form platform: hears a mobile table asking for its rows.
package kd.bos.form.mcontrol.mobtable.events;

public interface MobTablePackageDataHandlerListener {

    void handle(MobTablePackageDataHandlerEvent event);
}
