// Stand-in of the form platform: an image.
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        view.setState(key, "url", url);
    }
}
