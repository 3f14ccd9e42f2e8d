// Stand-in of the form platform: hears a mobile search box being submitted.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {

    void click(MobileSearchTextChangeEvent event);
}
