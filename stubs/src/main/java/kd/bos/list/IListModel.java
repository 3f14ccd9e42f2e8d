// Stand-in of the form platform: the data of a list form.
package kd.bos.list;

public interface IListModel {

    /** The number of rows the list shows. */
    int getBillDataCount();
}
