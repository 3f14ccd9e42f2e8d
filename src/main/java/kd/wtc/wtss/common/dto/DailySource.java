/*
 * Serializable bean for one daily attendance item: its data source id and name and a flag, with
 * plain getters and setters that check nothing.
 */
package kd.wtc.wtss.common.dto;

import java.io.Serializable;

/**
 * A daily attendance item.
 */
public class DailySource implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so it reads null until set.
     */
    private Long datasoureId;
    private String datasoureName;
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

    /**
     * A primitive, so false until set.
     */
    public boolean isAdjustment() {
        return adjustment;
    }

    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }
}
