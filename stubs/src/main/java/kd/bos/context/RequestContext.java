// Stand-in of the form platform: the context of the current request, its user.
package kd.bos.context;

import kd.bos.host.Host;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Host.getUserId();
    }
}
