// Replacement of the maker's attendance base module, written from its callers: the bill forms' shared services.
package kd.wtc.wtbs.business.bill;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;

public class BillUnifyService {

    /** The current user's id, which is also the person's id. */
    public static Long getUserId(IFormView view) {
        return RequestContext.get().getCurrUserId();
    }
}
