package kd.wtc.wtss.common.dto.mobilehome;

/**
 * One attendance record of a day shown by the calendar: a sign-card and its time.
 */
public class AttRecordModel {

    private Long id;
    /** The sign time, "yyyy-MM-dd HH:mm:ss", so that records sort by it. */
    private String date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
