// Stand-in of the form platform: a text label.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        view.setState(key, "text", text);
    }
}
