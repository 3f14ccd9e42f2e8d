// Replacement of the maker's attendance base module, written from its callers: which personal attendance periods to read.
package kd.wtc.wtbs.common.model.period;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {

    /** A filter on the wtp_perattperiod rows. */
    private QFilter extendQFilter;

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }
}
