package kd.wtc.wtss.business.servicehelper.common;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * The team of the team home pages: the persons of the admin orgs.
 */
public class TeamHomeServiceHelper {

    private static final TeamHomeServiceHelper INSTANCE = new TeamHomeServiceHelper();

    public static TeamHomeServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The persons with a usable attendance file in one of the admin orgs (affiliateadminorg) valid on some day from start to end. */
    public Set<Long> getPersonId(Date startDate, Date endDate, Set<Long> adminOrgIds) {
        Set<Long> persons = new LinkedHashSet<>();
        for (DynamicObject file : teamFiles(startDate, endDate, adminOrgIds)) {
            persons.add(file.getLong("attperson"));
        }
        return persons;
    }

    /** The same files of the admin org, as their boid to their person. */
    public Map<Long, Long> getAttFileMap(Long adminOrgId, Date startDate, Date endDate) {
        Map<Long, Long> files = new LinkedHashMap<>();
        for (DynamicObject file : teamFiles(startDate, endDate, Collections.singleton(adminOrgId))) {
            files.put(file.getLong("boid"), file.getLong("attperson"));
        }
        return files;
    }

    private static DynamicObject[] teamFiles(Date startDate, Date endDate, Set<Long> adminOrgIds) {
        return new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
            new QFilter("affiliateadminorg", "in", adminOrgIds), new QFilter("usablestatus", "=", "0"),
            new QFilter("startdate", "<=", endDate), new QFilter("enddate", ">=", startDate)});
    }

    /** The day and month edits of a team page can be set up to the day (when null, the last day with complete data). */
    public void setDateEditRange(Date date, IFormView view, String dayField, String monthField) {
        Map<String, Object> range = Collections.singletonMap("maxDate",
            WTCDateUtils.date2Str(date == null ? WTSSDateUtils.getLastDate() : date, "yyyy-MM-dd"));
        view.updateControlMetadata(dayField, range);
        view.updateControlMetadata(monthField, range);
    }

    /** The item the query's chickSourceId names, of the query's kind; null when none. */
    public DynamicObject getDynamicObjectByChickSourceId(AttStatisticQueryParam param) {
        return AttStatisticsServiceHelper.getInstance().getResourceDy(param.getStaTypeEnum(), param.getChickSourceId());
    }
}
