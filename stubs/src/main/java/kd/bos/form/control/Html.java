// Stand-in of the form platform: a block of HTML.
package kd.bos.form.control;

public class Html extends Control {

    public void setConent(String content) {
        view.setState(key, "content", content);
    }
}
