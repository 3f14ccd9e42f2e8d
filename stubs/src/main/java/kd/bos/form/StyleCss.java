// Stand-in of the form platform: the inline style of a shown form.
package kd.bos.form;

public class StyleCss {

    /** Nothing is rendered here: not kept. */
    public void setWidth(String width) {
    }

    /** Nothing is rendered here: not kept. */
    public void setHeight(String height) {
    }
}
