package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One statistic item (a daily or period attendance item) of the team's statistics, as the statistics settings list it.
 */
public class AttDataSourceModel {

    private Long attDataSourceId;
    private String attDataSourceName;
    /** The user may hide it. */
    private boolean adjustment;
    /** It is shown. */
    private boolean display;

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
}
