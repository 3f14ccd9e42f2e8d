// Stand-in of the form platform: hears clicks on entry rows.
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent event) {
    }

    default void entryRowDoubleClick(RowClickEvent event) {
    }
}
