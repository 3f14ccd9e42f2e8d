// Stand-in of the form platform: the current user.
package kd.bos.servicehelper.user;

import kd.bos.host.Host;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return Host.getUserId();
    }
}
