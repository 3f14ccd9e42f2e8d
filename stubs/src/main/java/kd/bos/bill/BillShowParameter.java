// Stand-in of the form platform: what a bill form is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    /** Nothing here reads it: not kept. */
    public void setEnableUserReentrant(boolean enableUserReentrant) {
    }

    /** Rights are answered from the grants: not kept. */
    public void setPermissionItemId(String permissionItemId) {
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
