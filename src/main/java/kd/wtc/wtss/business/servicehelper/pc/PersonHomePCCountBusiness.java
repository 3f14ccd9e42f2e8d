/*
 * Fills the day statistics entry of the PC personal home page. The scheme's rule gives the daily
 * config, and the user's PC choice of its items gives the rows. Each row's value is summed from
 * the daily values of the employee's attendance files that are valid on the day. The singleton
 * keeps no state, so each setDateDetail call rebuilds the entry from scratch.
 */
package kd.wtc.wtss.business.servicehelper.pc;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.common.HomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;
import kd.wtc.wtss.common.enums.UnitDataEnum;

/**
 * The day statistics of the PC personal home page.
 */
public class PersonHomePCCountBusiness {

    private static final PersonHomePCCountBusiness INSTANCE = new PersonHomePCCountBusiness();

    public static PersonHomePCCountBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the day entry (dateentryentitycount) with the daily items the user shows on the PC, each as
     * "name(unit)" and its value on the day (yyyy-MM-dd), summed over the employee's files valid that day.
     */
    @SuppressWarnings("unchecked")
    public void setDateDetail(long userId, String date, long schemeId, IFormView view, long employeeId) {
        // The rule is looked up with config type "A" (daily), and its daily detail config supplies
        // the candidate items.
        long configId = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A").getLong("dailydetconfig.id");
        // Terminal 2 selects the user's PC choice, so "show" holds the chosen items in the chosen
        // order, or every item of the config when the user has not chosen.
        List<SummaryConfDetail> shown = (List<SummaryConfDetail>) SummaryConfigDetailService.getInstance()
            .queryDaily(userId, "A", configId, 2).get("show");
        Date day = WTCDateUtils.str2Date(date, "yyyy-MM-dd");
        // The same day is passed as both start and end, so only files valid on that day count.
        // Only the map's keys, the file boids, are used in the filter below.
        Object boids = HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId, day, day).keySet();
        IDataModel model = view.getModel();
        // Old rows are cleared so that rows from a previously shown day cannot remain. One row is
        // then created per shown item, matched by index.
        model.deleteEntryData("dateentryentitycount");
        model.batchCreateNewEntryRow("dateentryentitycount", shown.size());
        for (int i = 0; i < shown.size(); i++) {
            SummaryConfDetail item = shown.get(i);
            // Summing from ZERO gives 0 when no value row matches, and adds up the values of
            // several files, e.g. 4.5 and 3 give 7.5.
            BigDecimal value = Arrays.stream(new HRBaseServiceHelper("wtp_dailyvalue").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfileboid", "in", boids), new QFilter("date", "=", day), new QFilter("source", "=", item.getSourceId())}))
                .map(row -> row.getBigDecimal("value")).reduce(BigDecimal.ZERO, BigDecimal::add);
            model.setValue("datasounamedate", item.getName() + "(" + UnitDataEnum.getRetDesc(item.getUnit()) + ")", i);
            // stripTrailingZeros with toPlainString shows 8.50 as "8.5" and 100.00 as "100", not
            // "1E+2".
            model.setValue("datasouvaluedate", value.stripTrailingZeros().toPlainString(), i);
        }
    }
}
