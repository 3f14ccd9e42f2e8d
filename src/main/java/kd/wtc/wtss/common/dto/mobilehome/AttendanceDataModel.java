package kd.wtc.wtss.common.dto.mobilehome;

/**
 * The team's attendance of a day, for the gauge: the members scheduled to work and those of them who signed.
 */
public class AttendanceDataModel {

    private int shouldNum;
    private int actualNum;
    /** actualNum in percent of shouldNum, e.g. "67%". */
    private String attendanceRate;

    public int getShouldNum() {
        return shouldNum;
    }

    public void setShouldNum(int shouldNum) {
        this.shouldNum = shouldNum;
    }

    public int getActualNum() {
        return actualNum;
    }

    public void setActualNum(int actualNum) {
        this.actualNum = actualNum;
    }

    public String getAttendanceRate() {
        return attendanceRate;
    }

    public void setAttendanceRate(String attendanceRate) {
        this.attendanceRate = attendanceRate;
    }
}
