package kd.wtc.wtss.common.dto.mobilehome;

import java.util.List;

/**
 * One statistic item (a daily or period attendance item) of the team's statistics, as the statistics settings list it
 * and the team pages show it, with the team's value and, where asked, the members' values.
 */
public class AttDataSourceModel {

    private Long attDataSourceId;
    private String attDataSourceName;
    /** The user may hide it. */
    private boolean adjustment;
    /** It is shown. */
    private boolean display;
    private String attDataSourceValue;
    private String unit;
    /** "2" for a duration measured against a team KPI. */
    private String valTakeMethod;
    private List<AttDataSourceDetailsModel> attDataSourceDetails;

    public Long getAttDataSourceId() {
        return attDataSourceId;
    }

    public void setAttDataSourceId(Long attDataSourceId) {
        this.attDataSourceId = attDataSourceId;
    }

    public String getAttDataSourceName() {
        return attDataSourceName;
    }

    public void setAttDataSourceName(String attDataSourceName) {
        this.attDataSourceName = attDataSourceName;
    }

    public boolean isAdjustment() {
        return adjustment;
    }

    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getAttDataSourceValue() {
        return attDataSourceValue;
    }

    public void setAttDataSourceValue(String attDataSourceValue) {
        this.attDataSourceValue = attDataSourceValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValTakeMethod() {
        return valTakeMethod;
    }

    public void setValTakeMethod(String valTakeMethod) {
        this.valTakeMethod = valTakeMethod;
    }

    public List<AttDataSourceDetailsModel> getAttDataSourceDetails() {
        return attDataSourceDetails;
    }

    public void setAttDataSourceDetails(List<AttDataSourceDetailsModel> attDataSourceDetails) {
        this.attDataSourceDetails = attDataSourceDetails;
    }
}
