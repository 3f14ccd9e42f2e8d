// Replacement of the maker's attendance base module, written from its callers: the calendar's request to deal with an abnormal day.
package kd.wtc.wtbs.common.model.mobile;

import java.io.Serializable;

public class AbnormalDealModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** How to deal with it; it picks the apply form (e.g. "1050_S", a supplementary sign-card). */
    private String methodId;

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }
}
