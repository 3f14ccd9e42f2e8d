// Stand-in of the form platform: hears search boxes being submitted.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent event);
}
