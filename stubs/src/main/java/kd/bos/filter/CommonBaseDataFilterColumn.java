// Stand-in of the form platform: a common filter column over a basedata field, offering the basedata rows as items.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn extends FilterColumn {

    private final List<ComboItem> comboItems = new ArrayList<>();

    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }

    /** The items, live. */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
