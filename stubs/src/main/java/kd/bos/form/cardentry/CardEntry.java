// Stand-in of the form platform: an entry shown as cards.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public String getEntryKey() {
        return key;
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String child : keys) {
            view.setState(child + "@" + row, "visible", visible);
        }
    }
}
