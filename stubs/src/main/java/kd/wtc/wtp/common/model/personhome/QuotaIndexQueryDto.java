// Replacement of the maker's attendance processing module, written from its callers: a quota statistics query and its results.
package kd.wtc.wtp.common.model.personhome;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuotaIndexQueryDto {

    /** Restrict to the attendance files in personFileBoIdList. */
    private boolean queryByFileBoId;
    private List<Long> personFileBoIdList;
    private Date startDate;
    private Date endDate;
    /** Quota statistic (index) id -> its quota type ids. */
    private Map<Long, List<Long>> indexIdAndAttItemIdListMap;
    /** Result: index id -> the usable value summed over its quota line details. */
    private final Map<Long, BigDecimal> indexIdAndValueMap = new HashMap<>();
    /** Result: index id -> the ids of its quota line details. */
    private final Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap = new HashMap<>();

    public boolean isQueryByFileBoId() {
        return queryByFileBoId;
    }

    public void setQueryByFileBoId(boolean queryByFileBoId) {
        this.queryByFileBoId = queryByFileBoId;
    }

    public List<Long> getPersonFileBoIdList() {
        return personFileBoIdList;
    }

    public void setPersonFileBoIdList(List<Long> personFileBoIdList) {
        this.personFileBoIdList = personFileBoIdList;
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

    public Map<Long, List<Long>> getIndexIdAndAttItemIdListMap() {
        return indexIdAndAttItemIdListMap;
    }

    public void setIndexIdAndAttItemIdListMap(Map<Long, List<Long>> indexIdAndAttItemIdListMap) {
        this.indexIdAndAttItemIdListMap = indexIdAndAttItemIdListMap;
    }

    public Map<Long, BigDecimal> getIndexIdAndValueMap() {
        return indexIdAndValueMap;
    }

    public Map<Long, Set<Long>> getIndexIdAndQuotaDetailIdListMap() {
        return indexIdAndQuotaDetailIdListMap;
    }
}
