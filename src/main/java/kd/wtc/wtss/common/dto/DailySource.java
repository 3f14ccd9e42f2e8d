package kd.wtc.wtss.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One daily attendance item's value on a day.
 */
public class DailySource implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long datasoureId;
    private String datasoureName;
    private String unit;
    private BigDecimal value;
    /** The user may hide it. */
    private boolean adjustment;

    public Long getDatasoureId() {
        return datasoureId;
    }

    public void setDatasoureId(Long datasoureId) {
        this.datasoureId = datasoureId;
    }

    public String getDatasoureName() {
        return datasoureName;
    }

    public void setDatasoureName(String datasoureName) {
        this.datasoureName = datasoureName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public boolean isAdjustment() {
        return adjustment;
    }

    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }
}
