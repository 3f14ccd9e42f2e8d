package kd.wtc.wtss.business.servicehelper.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.attstatistics.AttStatisticsServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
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
            persons.add(file.getLong("attperson.id"));
        }
        return persons;
    }

    /** The same files of the admin org, as their boid to their person. */
    public Map<Long, Long> getAttFileMap(Long adminOrgId, Date startDate, Date endDate) {
        Map<Long, Long> files = new LinkedHashMap<>();
        for (DynamicObject file : teamFiles(startDate, endDate, Collections.singleton(adminOrgId))) {
            files.put(file.getLong("boid"), file.getLong("attperson.id"));
        }
        return files;
    }

    /** The ids of those persons' files in the admin org valid on some day from start to end. */
    public Set<Long> getAttFileIdSet(Set<Long> personIds, Long adminOrgId, Date startDate, Date endDate) {
        Set<Long> files = new LinkedHashSet<>();
        for (DynamicObject file : teamFiles(startDate, endDate, Collections.singleton(adminOrgId))) {
            if (personIds.contains(file.getLong("attperson.id"))) {
                files.add(file.getLong("id"));
            }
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

    /**
     * The dialog of a team board item (wtss_targetinfo, modal, captioned with the item's name): a table of the members
     * with their value of the item (the query's chickSourceId), highest first, as its param target_info_key
     * {"header": [{key, caption}], "body": [{key: value}]}.
     */
    public FormShowParameter getTargetInfoDiaLogParameter(AttStatisticQueryParam param, DynamicObject source) {
        AttDataSourceModel item = AttStatisticsServiceHelper.getInstance().getAttStatisticsService(param.getStaTypeEnum())
            .getAttStatisticsPersonDetailData(param, 0);
        List<Map<String, String>> header = new ArrayList<>();
        header.add(column("name", ResManager.loadKDString("姓名", "TeamHomeServiceHelper_0", "wtc-wtss-business")));
        header.add(column("dept", ResManager.loadKDString("部门", "TeamHomeServiceHelper_1", "wtc-wtss-business")));
        header.add(column("position", ResManager.loadKDString("职位", "TeamHomeServiceHelper_2", "wtc-wtss-business")));
        header.add(column("value", source.getString("name") + "(" + HRStringUtils.cnulls(item.getUnit(), "") + ")"));
        List<Map<String, String>> body = new ArrayList<>();
        for (AttDataSourceDetailsModel detail : item.getAttDataSourceDetails()) {
            Map<String, String> row = new HashMap<>(8);
            row.put("name", detail.getPersonName());
            row.put("dept", detail.getDepemp());
            row.put("position", detail.getPosition());
            row.put("value", BigDecimal.valueOf(detail.getStaValue()).stripTrailingZeros().toPlainString());
            body.add(row);
        }
        Map<String, Object> table = new HashMap<>(4);
        table.put("header", header);
        table.put("body", body);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtss_targetinfo");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(source.getString("name"));
        parameter.setCustomParam("target_info_key", SerializationUtils.toJsonString(table));
        return parameter;
    }

    private static Map<String, String> column(String key, String caption) {
        Map<String, String> column = new HashMap<>(4);
        column.put("key", key);
        column.put("caption", caption);
        return column;
    }

    /** The item the query's chickSourceId names, of the query's kind; null when none. */
    public DynamicObject getDynamicObjectByChickSourceId(AttStatisticQueryParam param) {
        return AttStatisticsServiceHelper.getInstance().getResourceDy(param.getStaTypeEnum(), param.getChickSourceId());
    }
}
