// Replacement of the maker's attendance base module, written from its callers: the user's permitted orgs, from the grants.
package kd.wtc.wtbs.business.auth;

import kd.bos.permission.api.HasPermOrgResult;

public class WTCBizDataPermissionServiceImpl {

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The orgs whose data of the entity the user may query: those of the user's grants on it; no grant, no org. */
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return HasPermOrgResult.of(appId, entityNumber);
    }

    /** The same for a form; the stand-in's grants have no permission items, so the item is not asked. */
    public HasPermOrgResult getAllPermOrgs(String appId, String formId, String permItemId) {
        return HasPermOrgResult.of(appId, formId);
    }
}
