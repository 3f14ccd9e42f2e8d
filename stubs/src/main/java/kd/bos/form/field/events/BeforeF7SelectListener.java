// Stand-in of the form platform: hears the lookup of a basedata field being opened.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
