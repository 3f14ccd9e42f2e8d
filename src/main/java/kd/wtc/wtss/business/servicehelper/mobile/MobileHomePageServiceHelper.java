package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.common.HomePageServiceHelper;

/**
 * The mobile home page's look-ups of attendance files, periods and apply bills.
 */
public class MobileHomePageServiceHelper {

    private static final HRBaseServiceHelper ATT_FILE = new HRBaseServiceHelper("wtp_attfilebase");

    /** The employee's usable attendance file valid on the day (yyyy-MM-dd): keys id and boid; empty when none. */
    public static Map<String, String> getAttFileWithEmployeeId(Long employeeId, String queryFileDate) {
        Map<String, String> attFile = new HashMap<>(4);
        Object day = WTCDateUtils.str2Date(queryFileDate, "yyyy-MM-dd");
        Arrays.stream(ATT_FILE.loadDynamicObjectArray(new QFilter[] {new QFilter("employee", "=", employeeId),
                new QFilter("usablestatus", "=", "0"), new QFilter("startdate", "<=", day), new QFilter("enddate", ">=", day)}))
            .findFirst().ifPresent(file -> {
                attFile.put("id", file.getString("id"));
                attFile.put("boid", file.getString("boid"));
            });
        return attFile;
    }

    /** The active periods of all the employee's attendance files, by start date. */
    public static List<PerAttPeriod> getUserAllPeriodsSimpleWithEmployeeId(Long employeeId) {
        PerAttPeriodQueryParam param = new PerAttPeriodQueryParam();
        param.setExtendQFilter(new QFilter("attfileboid", "in", HomePageServiceHelper.getAttFileBoIds(employeeId)).and(new QFilter("busistatus", "=", "1")));
        return PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(param).stream()
            .sorted(Comparator.comparing(PerAttPeriod::getPerAttBeginDate)).collect(Collectors.toList());
    }

    /** The mobile form to apply for the bill, for oneself or for others; null for an unknown bill. */
    public static String getApplyFormId(String billKey, boolean self) {
        DynamicObject bill = applyBill(billKey);
        return bill == null ? null : bill.getString(self ? "selfform" : "otherform");
    }

    public static boolean canApplyOther(String billKey) {
        DynamicObject bill = applyBill(billKey);
        return bill != null && bill.getBoolean("canapplyother");
    }

    public static String getApplyName(String billKey) {
        DynamicObject bill = applyBill(billKey);
        return bill == null ? null : bill.getString("name");
    }

    private static DynamicObject applyBill(String billKey) {
        return new HRBaseServiceHelper("wtss_applybill").queryOne(new QFilter[] {new QFilter("entityid", "=", billKey)});
    }
}
