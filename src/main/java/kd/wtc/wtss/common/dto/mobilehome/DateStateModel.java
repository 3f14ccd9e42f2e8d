package kd.wtc.wtss.common.dto.mobilehome;

import java.io.Serializable;

/**
 * The state of one calendar day: its day type from the schedule and whether it has an abnormality.
 */
public class DateStateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    /** "work" or "rest" as scheduled; null for a day without a schedule. */
    private String dayType;
    private boolean abnormal;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }
}
