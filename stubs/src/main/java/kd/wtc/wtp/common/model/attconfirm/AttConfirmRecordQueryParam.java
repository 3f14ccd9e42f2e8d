// Replacement of the maker's attendance processing module, written from its callers: which attendance confirmation records to read.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;
import java.util.Set;

public class AttConfirmRecordQueryParam {

    private Set<Long> ids;
    /** Also read the records not yet in force. */
    private boolean queryNotEffect;
    /** The records of these attendance files (the files' ids, as the callers give them). */
    private Set<Long> attFileBoIdSet;
    private Date startDate;
    private Date endDate;
    private Set<Long> perAttPeriodIdSet;

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }

    public boolean isQueryNotEffect() {
        return queryNotEffect;
    }

    public void setQueryNotEffect(boolean queryNotEffect) {
        this.queryNotEffect = queryNotEffect;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Set<Long> getPerAttPeriodIdSet() {
        return perAttPeriodIdSet;
    }

    public void setPerAttPeriodIdSet(Set<Long> perAttPeriodIdSet) {
        this.perAttPeriodIdSet = perAttPeriodIdSet;
    }
}
