// Stand-in of the form platform: raised once before a list shows its columns; a plug-in may remove some.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    /** The columns, live. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
