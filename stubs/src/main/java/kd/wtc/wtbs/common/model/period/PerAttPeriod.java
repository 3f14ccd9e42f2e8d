// Replacement of the maker's attendance base module, written from its callers: one attendance period of a person.
package kd.wtc.wtbs.common.model.period;

import java.util.Date;

public class PerAttPeriod {

    /** The period's key as text. */
    private String id;
    /** The id of the wtp_perattperiod row. */
    private Long primaryId;
    /** The boid of the attendance file the period belongs to. */
    private long fileBoId;
    private long attPeriodId;
    private Date perAttBeginDate;
    private Date perAttEndDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    public long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }
}
