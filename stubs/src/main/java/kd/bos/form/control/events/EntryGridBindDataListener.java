// Stand-in of the form platform: hears an entry grid binding a page of rows.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

    default void entryGridBindData(EntryGridBindDataEvent event) {
    }
}
