package kd.wtc.wtss.common.dto.mobilehome;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * The query of the team's attendance statistics that a team page keeps in its page cache (as JSON, under
 * "cache_sta_query_param") and hands to the detail pages: the team rule, the admin org whose team it is, the day or
 * the period (a month), the team's attendance files, the kind of statistics and the statistic clicked.
 */
public class AttStatisticQueryParam {

    /** The team rule (a scheme's workspace "B"); 0 when the user has none. */
    private Long ruleId = 0L;
    private Date queryDate;
    private Date queryStartDate;
    private Date queryEndDate;
    private Long affiliateAdminOrgId = 0L;
    /** The team's attendance files: file boid to person id. */
    private Map<Long, Long> attFileMap;
    /** The attendance periods (wtp_perattperiod) of the team's files in the period. */
    private Set<Long> periodEntrySet;
    private StaTypeEnum staTypeEnum;
    private StaCombinationConfProEnum staCombinationConfProEnum;
    private StaCombinationTerminal staCombinationTerminal;
    /** The statistic item clicked; null or 0 for none. */
    private Long chickSourceId;
    private List<Long> allAdminOrgIdList;
    /** The user's person id to the admin orgs offered, each {id, name}. */
    private Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap;
    /** The quota sources the PC team page offers. */
    private Set<Long> quotaSourceIdSet;
    /** The team rule shows the day's attendance board. */
    private boolean showBoard;

    /** The month holding the date: its first and last day. */
    public static Tuple<Date, Date> thenTupleDate(Date date) {
        return new Tuple<>(WTCDateUtils.getBeginDayOfMonth(date), WTCDateUtils.getEndDayOfMonth(date));
    }

    /** The boids of the team's attendance files (kept out of the JSON). */
    public Set<Long> thenAttFileSet() {
        return attFileMap.keySet();
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public Date getQueryStartDate() {
        return queryStartDate;
    }

    public void setQueryStartDate(Date queryStartDate) {
        this.queryStartDate = queryStartDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    public void setQueryEndDate(Date queryEndDate) {
        this.queryEndDate = queryEndDate;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public Map<Long, Long> getAttFileMap() {
        return attFileMap;
    }

    public void setAttFileMap(Map<Long, Long> attFileMap) {
        this.attFileMap = attFileMap;
    }

    public Set<Long> getPeriodEntrySet() {
        return periodEntrySet;
    }

    public void setPeriodEntrySet(Set<Long> periodEntrySet) {
        this.periodEntrySet = periodEntrySet;
    }

    public StaTypeEnum getStaTypeEnum() {
        return staTypeEnum;
    }

    public void setStaTypeEnum(StaTypeEnum staTypeEnum) {
        this.staTypeEnum = staTypeEnum;
    }

    public StaCombinationConfProEnum getStaCombinationConfProEnum() {
        return staCombinationConfProEnum;
    }

    public void setStaCombinationConfProEnum(StaCombinationConfProEnum staCombinationConfProEnum) {
        this.staCombinationConfProEnum = staCombinationConfProEnum;
    }

    public StaCombinationTerminal getStaCombinationTerminal() {
        return staCombinationTerminal;
    }

    public void setStaCombinationTerminal(StaCombinationTerminal staCombinationTerminal) {
        this.staCombinationTerminal = staCombinationTerminal;
    }

    public Long getChickSourceId() {
        return chickSourceId;
    }

    public void setChickSourceId(Long chickSourceId) {
        this.chickSourceId = chickSourceId;
    }

    public List<Long> getAllAdminOrgIdList() {
        return allAdminOrgIdList;
    }

    public void setAllAdminOrgIdList(List<Long> allAdminOrgIdList) {
        this.allAdminOrgIdList = allAdminOrgIdList;
    }

    public Map<Long, List<Map<String, Object>>> getAdminOrgIdByPersonIdPlusMap() {
        return adminOrgIdByPersonIdPlusMap;
    }

    public void setAdminOrgIdByPersonIdPlusMap(Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap) {
        this.adminOrgIdByPersonIdPlusMap = adminOrgIdByPersonIdPlusMap;
    }

    public Set<Long> getQuotaSourceIdSet() {
        return quotaSourceIdSet;
    }

    public void setQuotaSourceIdSet(Set<Long> quotaSourceIdSet) {
        this.quotaSourceIdSet = quotaSourceIdSet;
    }

    public boolean isShowBoard() {
        return showBoard;
    }

    public void setShowBoard(boolean showBoard) {
        this.showBoard = showBoard;
    }
}
