// Replacement of the maker's attendance base module, written from its callers: a person's base info from the employee.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The person's avatar ("headsculpture") from the person's hrpi_employee row; null without one. */
    public Map<String, Object> getPersonBaseInfo(long personId) {
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(new QFilter[] {new QFilter("person", "=", personId)});
        return employee == null ? null : Collections.singletonMap("headsculpture", employee.get("headsculpture"));
    }
}
