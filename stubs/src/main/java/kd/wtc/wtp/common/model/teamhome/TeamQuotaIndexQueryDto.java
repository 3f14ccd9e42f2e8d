// Replacement of the maker's attendance processing module, written from its callers: a query of the team's quota statistics and its results.
package kd.wtc.wtp.common.model.teamhome;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamQuotaIndexQueryDto {

    private Date startDate;
    private Date endDate;
    private List<Long> personIdList;
    /** Quota index (source) id -> the ids of its quota types. */
    private Map<Long, List<Long>> indexIdAndAttItemIdListMap;
    private long adminOrgId;
    /** Result: person id -> index id -> value. */
    private Map<Long, Map<Long, BigDecimal>> personIdAndIndexWithValue = new HashMap<>();
    /** Result: person id -> index id -> quota line detail ids. */
    private Map<Long, Map<Long, Set<Long>>> indexIdAndQuotaDetailIdListMap = new HashMap<>();
    /** The page of persons asked for (from 0) and its size; a size of 0 asks for all. */
    private int currPage;
    private int pageSize;
    /** Result: the persons of the page, in page order. */
    private Map<Long, PersonInfoDto> personInfoMap = new LinkedHashMap<>();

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

    public List<Long> getPersonIdList() {
        return personIdList;
    }

    public void setPersonIdList(List<Long> personIdList) {
        this.personIdList = personIdList;
    }

    public Map<Long, List<Long>> getIndexIdAndAttItemIdListMap() {
        return indexIdAndAttItemIdListMap;
    }

    public void setIndexIdAndAttItemIdListMap(Map<Long, List<Long>> indexIdAndAttItemIdListMap) {
        this.indexIdAndAttItemIdListMap = indexIdAndAttItemIdListMap;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Map<Long, Map<Long, BigDecimal>> getPersonIdAndIndexWithValue() {
        return personIdAndIndexWithValue;
    }

    public Map<Long, Map<Long, Set<Long>>> getIndexIdAndQuotaDetailIdListMap() {
        return indexIdAndQuotaDetailIdListMap;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Map<Long, PersonInfoDto> getPersonInfoMap() {
        return personInfoMap;
    }
}
