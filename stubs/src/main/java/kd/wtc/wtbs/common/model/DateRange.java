// Replacement of the maker's attendance base module, written from its callers: a range of days.
package kd.wtc.wtbs.common.model;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class DateRange {

    private final Date start;
    private final Date end;

    private DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static DateRange range(Date start, Date end) {
        return new DateRange(start, end);
    }

    /** Rows whose [startField, endField] meets this range, both ends closed: startField <= end and endField >= start. */
    public QFilter getFilterIntersectionLCRC(String startField, String endField) {
        return new QFilter(startField, "<=", end).and(new QFilter(endField, ">=", start));
    }
}
