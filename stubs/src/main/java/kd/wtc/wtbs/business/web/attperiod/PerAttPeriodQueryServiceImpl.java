// Replacement of the maker's attendance base module, written from its callers: reads the personal attendance periods.
package kd.wtc.wtbs.business.web.attperiod;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.host.Store;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

/**
 * Reads wtp_perattperiod rows through the local store, filtered only by the param's extended
 * filter, into PerAttPeriod objects.
 */
public class PerAttPeriodQueryServiceImpl {

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The wtp_perattperiod rows that meet the param's filter. */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        return Store.query("wtp_perattperiod", param.getExtendQFilter()).stream().map(row -> {
            PerAttPeriod period = new PerAttPeriod();
            period.setId(row.getString("id"));
            period.setPrimaryId(row.getLong("id"));
            period.setFileBoId(row.getLong("attfileboid"));
            period.setAttPeriodId(row.getLong("attperiod.id"));
            period.setPerAttBeginDate(row.getDate("startdate"));
            period.setPerAttEndDate(row.getDate("enddate"));
            return period;
        }).collect(Collectors.toList());
    }
}
