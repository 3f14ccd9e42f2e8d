// Stand-in of the form platform: the orgs the current user has a right on, from the grants in the data store.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class HasPermOrgResult {

    private final boolean allOrgs;
    private final List<Long> orgs;

    private HasPermOrgResult(boolean allOrgs, List<Long> orgs) {
        this.allOrgs = allOrgs;
        this.orgs = orgs;
    }

    /** The user's grants on the form: one without orgs gives all orgs; else the orgs the grants list; none, no org. */
    public static HasPermOrgResult of(String appId, String formId) {
        boolean all = false;
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : Host.grants(appId, formId)) {
            if (grant.get("orgs") == null) {
                all = true;
            } else {
                ((List<?>) grant.get("orgs")).forEach(org -> orgs.add(((Number) org).longValue()));
            }
        }
        return new HasPermOrgResult(all, orgs);
    }

    public boolean hasAllOrgPerm() {
        return allOrgs;
    }

    public List<Long> getHasPermOrgs() {
        return orgs;
    }
}
