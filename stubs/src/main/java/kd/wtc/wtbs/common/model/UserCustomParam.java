// Replacement of the maker's attendance base module, written from its callers: the query of the mobile person picker.
package kd.wtc.wtbs.common.model;

import java.util.Date;

/**
 * Carries the mobile person picker's query: who asks, the search text, the paging, the auth app
 * and entity, the date window and the org searched for user "0".
 */
public class UserCustomParam {

    /** The user whose permitted files are listed; "0" for a search within affiliateAdminOrgId. */
    private String userId;
    private String searchContent;
    private int pageSize;
    /** From 0. */
    private int pageNum;
    private String appId;
    private String authField;
    private String authEntity;
    private boolean containCurrentUser;
    private Date startDate;
    private Date endDate;
    private Long affiliateAdminOrgId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthField() {
        return authField;
    }

    public void setAuthField(String authField) {
        this.authField = authField;
    }

    public String getAuthEntity() {
        return authEntity;
    }

    public void setAuthEntity(String authEntity) {
        this.authEntity = authEntity;
    }

    public boolean isContainCurrentUser() {
        return containCurrentUser;
    }

    public void setContainCurrentUser(boolean containCurrentUser) {
        this.containCurrentUser = containCurrentUser;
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

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }
}
