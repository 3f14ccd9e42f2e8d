// Replacement of the maker's attendance base module, written from its callers: the attendance files of the mobile person picker.
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;

public class MobilePersonSelHelper {

    private static final MobilePersonSelHelper INSTANCE = new MobilePersonSelHelper();

    public static MobilePersonSelHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A page of the usable attendance files valid within the query's dates (today when it has none) whose person's
     * name holds the search text: for a user, those of the orgs the user's grant on the auth entity permits; for
     * user "0", those of affiliateAdminOrgId. The current user's own file only when containCurrentUser.
     */
    public Page<DynamicObject> getAttFileF7ByName(UserCustomParam param) {
        Date today = new Date();
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("usablestatus", "=", "0"),
            new QFilter("startdate", "<=", param.getEndDate() == null ? today : param.getEndDate()),
            new QFilter("enddate", ">=", param.getStartDate() == null ? today : param.getStartDate())));
        if ("0".equals(param.getUserId())) {
            filters.add(new QFilter("affiliateadminorg", "=", param.getAffiliateAdminOrgId()));
        } else {
            HasPermOrgResult perm = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(param.getAppId(), param.getAuthEntity());
            filters.add(perm.hasAllOrgPerm() ? null : new QFilter("affiliateadminorg", "in", perm.getHasPermOrgs()));
        }
        if (StringUtils.isNotEmpty(param.getSearchContent())) {
            filters.add(new QFilter("attperson.name", "like", "%" + param.getSearchContent() + "%"));
        }
        if (!param.isContainCurrentUser()) {
            filters.add(new QFilter("attperson", "!=", MobileCommonServiceHelper.getInstance().getUserId()));
        }
        List<DynamicObject> files = Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(filters.toArray(new QFilter[0])));
        int from = Math.min(param.getPageNum() * param.getPageSize(), files.size());
        return new Page<>(files.subList(from, Math.min(from + param.getPageSize(), files.size())),
            (files.size() + param.getPageSize() - 1) / param.getPageSize());
    }

    /** The files as text maps: attperson.id, attperson.name, boid, id and org.name (the file's admin org). */
    public List<Map<String, String>> getFileF7Result(List<DynamicObject> files) {
        return files.stream().map(file -> {
            Map<String, String> row = new HashMap<>(8);
            row.put("attperson.id", file.getString("attperson.id"));
            row.put("attperson.name", file.getString("attperson.name"));
            row.put("boid", file.getString("boid"));
            row.put("id", file.getString("id"));
            row.put("org.name", file.getString("adminorg.name"));
            return row;
        }).collect(Collectors.toList());
    }
}
