// Replacement of the maker's attendance processing module, written from its callers: which attendance confirmation records to read.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Set;

public class AttConfirmRecordQueryParam {

    private Set<Long> ids;
    /** Also read the records not yet in force. */
    private boolean queryNotEffect;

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
}
