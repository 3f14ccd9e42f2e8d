// Stand-in of the form platform: an open list form, as its plug-ins see it.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    IListModel getListModel();
}
