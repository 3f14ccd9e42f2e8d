package kd.wtc.wtss.common.dto.summaryconf;

import java.util.List;
import java.util.Set;

/**
 * One statistic shown on the home page: a period summary item or a quota index.
 */
public class SummaryConfDetail {

    private String name;
    private String attItemValue;
    /** The summary item's or the quota index's id. */
    private Long sourceId;
    /** The attendance items behind it: the summary item itself, or the index's quota types. */
    private List<Long> attItems;
    private Set<Long> quotaDetailList;
    /** The unit, as its code or its text. */
    private String unit;
    /** "0" a count of times, "1" a duration. */
    private String datatype;
    /** The user may hide it. */
    private boolean adjustment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttItemValue() {
        return attItemValue;
    }

    public void setAttItemValue(String attItemValue) {
        this.attItemValue = attItemValue;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public List<Long> getAttItems() {
        return attItems;
    }

    public void setAttItems(List<Long> attItems) {
        this.attItems = attItems;
    }

    public Set<Long> getQuotaDetailList() {
        return quotaDetailList;
    }

    public void setQuotaDetailList(Set<Long> quotaDetailList) {
        this.quotaDetailList = quotaDetailList;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public boolean isAdjustment() {
        return adjustment;
    }

    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
