// Replacement of the maker's attendance base module, written from its callers: the mobile forms' shared services.
package kd.wtc.wtbs.business.mobile;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class MobileCommonServiceHelper {

    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The current user's id, which is also the person's id. */
    public Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The id of the current user's hrpi_employee row, or null. */
    public Long getEmployeeId() {
        return getEmployeeIdByPersonId(getUserId());
    }

    /** The id of the person's hrpi_employee row, or null. */
    public Long getEmployeeIdByPersonId(Long personId) {
        List<DynamicObject> employees = Store.query("hrpi_employee", new QFilter("person", "=", personId));
        return employees.isEmpty() ? null : employees.get(0).getLong("id");
    }

    /** The app the bill's form opens in: the view's own app. */
    public String getBillAppId(String formId, IFormView view) {
        return view.getFormShowParameter().getAppId();
    }
}
