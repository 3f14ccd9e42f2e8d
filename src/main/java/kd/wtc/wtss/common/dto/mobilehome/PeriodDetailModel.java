package kd.wtc.wtss.common.dto.mobilehome;

/**
 * A person's attendance period as the period picker shows it and sends it back.
 */
public class PeriodDetailModel {

    /** The period's key (PerAttPeriod.getId()). */
    private String id;
    /** The boid of the period's attendance file. */
    private String attFileBid;
    /** The text shown, "yyyy-MM-dd ~ yyyy-MM-dd". */
    private String period;
    /** The last day, yyyy-MM-dd. */
    private String endDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttFileBid() {
        return attFileBid;
    }

    public void setAttFileBid(String attFileBid) {
        this.attFileBid = attFileBid;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
