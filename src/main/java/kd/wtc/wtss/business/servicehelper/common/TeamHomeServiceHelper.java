package kd.wtc.wtss.business.servicehelper.common;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
        for (DynamicObject file : new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
                new QFilter("affiliateadminorg", "in", adminOrgIds), new QFilter("usablestatus", "=", "0"),
                new QFilter("startdate", "<=", endDate), new QFilter("enddate", ">=", startDate)})) {
            persons.add(file.getLong("attperson"));
        }
        return persons;
    }
}
