// Stand-in of the form platform: a page of a tab.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;

public class TabPage extends Container {

    public void setText(LocaleString text) {
        view.setState(key, "text", text.getLocaleValue());
    }
}
