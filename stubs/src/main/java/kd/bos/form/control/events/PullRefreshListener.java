// Stand-in of the form platform: hears a pull to refresh.
package kd.bos.form.control.events;

public interface PullRefreshListener {

    void pullRefesh(PullRefreshEvent event);
}
