// Replacement of the maker's attendance base module, written from its callers: the longest date range a bill type may be queried over.
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParamRange {

    private final int range;
    /** "D" days, "M" months, "Y" years. */
    private final String unit;

    public BillSystemParamRange(int range, String unit) {
        this.range = range;
        this.unit = unit;
    }

    public int getRange() {
        return range;
    }

    public String getUnit() {
        return unit;
    }
}
