package kd.wtc.wtss.business.servicehelper.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailOuterService;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;
import kd.wtc.wtp.common.model.teamhome.PersonInfoDto;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;
import kd.wtc.wtss.common.enums.UnitDataEnum;

/**
 * The quota statistics of the quota indexes (wtp_quotasource), summed from the quota line details (wtp_qtlinedetail).
 */
public class QuotaStatisticIndexService {

    private static final QuotaStatisticIndexService INSTANCE = new QuotaStatisticIndexService();

    /** The statistics tab's metadata for a rule without a quota config: page key -> its properties. */
    public static final Map<String, Object> CUSTOM_MAP = Collections.singletonMap("qttabpage",
        Collections.singletonMap("visible", false));

    public static QuotaStatisticIndexService getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the PC home page's quota entry (qtentryentitycount) with the quota statistics the user shows on the
     * terminal, summed over the employee's attendance files in the year of the date: name, value with its unit, and
     * the quota source id, under which the page cache holds the JSON list of the line details summed.
     */
    @SuppressWarnings("unchecked")
    public void setQuotaDetail(long schemeId, long userId, Date date, IFormView view, String terminal, long employeeId) {
        long quotaConfigId = SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, "A").getLong("quotaconfig.id");
        List<SummaryConfDetail> shown = (List<SummaryConfDetail>) SummaryConfigDetailService.getInstance()
            .queryQT(userId, "A", quotaConfigId, Integer.parseInt(terminal)).get("show");
        QuotaIndexQueryDto dto = new QuotaIndexQueryDto();
        dto.setQueryByFileBoId(true);
        dto.setPersonFileBoIdList(new ArrayList<>(HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId,
            WTCDateUtils.getBeginDayOfYear(date), WTCDateUtils.getEndDayOfYear(date)).keySet()));
        dto.setStartDate(WTCDateUtils.getBeginDayOfYear(date));
        dto.setEndDate(WTCDateUtils.getEndDayOfYear(date));
        dto.setIndexIdAndAttItemIdListMap(shown.stream().collect(Collectors.toMap(SummaryConfDetail::getSourceId,
            SummaryConfDetail::getAttItems, (a, b) -> b)));
        QTLineDetailOuterService.queryByQuotaIndexQueryDto(dto);
        IDataModel model = view.getModel();
        model.deleteEntryData("qtentryentitycount");
        model.batchCreateNewEntryRow("qtentryentitycount", shown.size());
        for (int i = 0; i < shown.size(); i++) {
            Long sourceId = shown.get(i).getSourceId();
            BigDecimal value = dto.getIndexIdAndValueMap().getOrDefault(sourceId, BigDecimal.ZERO);
            String unit = SchemaServiceHelper.getInstance().loadQuotaSource(sourceId).getString("unit");
            model.setValue("datasounameqt", shown.get(i).getName(), i);
            model.setValue("datasouvalueqt", value.setScale(2, RoundingMode.HALF_UP).toPlainString() + UnitDataEnum.getRetDesc(unit), i);
            model.setValue("quotasourceid", String.valueOf(sourceId), i);
            view.getPageCache().put(String.valueOf(sourceId), JSON.toJSONString(
                dto.getIndexIdAndQuotaDetailIdListMap().getOrDefault(sourceId, Collections.emptySet())));
        }
    }

    /** The query of the rule's quota indexes (SchemaServiceHelper.getQuotaItemIds with the flag) for a page (from 0) of the persons. */
    public TeamQuotaIndexQueryDto getTeamQuotaIndexQueryDto(long ruleId, Date startDate, Date endDate, List<Long> personIds,
            int currPage, int pageSize, String flag, long adminOrgId) {
        TeamQuotaIndexQueryDto dto = new TeamQuotaIndexQueryDto();
        dto.setStartDate(startDate);
        dto.setEndDate(endDate);
        dto.setPersonIdList(personIds);
        dto.setCurrPage(currPage);
        dto.setPageSize(pageSize);
        dto.setAdminOrgId(adminOrgId);
        dto.setIndexIdAndAttItemIdListMap(SchemaServiceHelper.getInstance().getQuotaItemIds(ruleId, flag));
        return dto;
    }

    /**
     * For each person of the query and each index, the line details of the index's quota types whose use range meets
     * the query's dates, on the person's attendance files of the admin org (any org when 0): fills the dto with their
     * summed usable value and their ids by person and index; a person or index without such details gets no entry.
     * With a page size, only that page of the persons, whose names, numbers, avatars, positions and years in the
     * company go to personInfoMap in page order.
     */
    public void getTeamQuotaStatisticData(TeamQuotaIndexQueryDto dto) {
        List<Long> persons = dto.getPersonIdList();
        if (dto.getPageSize() > 0) {
            int from = Math.min(dto.getCurrPage() * dto.getPageSize(), persons.size());
            persons = persons.subList(from, Math.min(from + dto.getPageSize(), persons.size()));
        }
        for (Long personId : persons) {
            dto.getPersonInfoMap().put(personId, getPersonInfo(personId));
            QFilter fileFilter = new QFilter("attperson", "=", personId);
            if (dto.getAdminOrgId() != 0L) {
                fileFilter.and(new QFilter("affiliateadminorg", "=", dto.getAdminOrgId()));
            }
            List<Long> boids = Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(
                new QFilter[] {fileFilter})).map(file -> file.getLong("boid")).collect(Collectors.toList());
            QuotaIndexQueryDto query = new QuotaIndexQueryDto();
            query.setQueryByFileBoId(true);
            query.setPersonFileBoIdList(boids);
            query.setStartDate(dto.getStartDate());
            query.setEndDate(dto.getEndDate());
            query.setIndexIdAndAttItemIdListMap(dto.getIndexIdAndAttItemIdListMap());
            QTLineDetailOuterService.queryByQuotaIndexQueryDto(query);
            if (!query.getIndexIdAndValueMap().isEmpty()) {
                dto.getPersonIdAndIndexWithValue().put(personId, query.getIndexIdAndValueMap());
                dto.getIndexIdAndQuotaDetailIdListMap().put(personId, query.getIndexIdAndQuotaDetailIdListMap());
            }
        }
    }

    /** The person's employee (name, number, avatar), the position of the first file and the years since it began, e.g. "2.0年". */
    private PersonInfoDto getPersonInfo(Long personId) {
        PersonInfoDto info = new PersonInfoDto();
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(new QFilter[] {new QFilter("person", "=", personId)});
        if (employee != null) {
            info.setPersonName(employee.getString("name"));
            info.setNumber(employee.getString("number"));
            info.setHeadSculpture(employee.getString("headsculpture"));
        }
        Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {new QFilter("attperson", "=", personId)}))
            .min(Comparator.comparing((DynamicObject file) -> file.getDate("startdate"))).ifPresent(file -> {
                info.setPosition(file.getString("position.name"));
                long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - file.getDate("startdate").getTime());
                info.setCmpAge(BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 1, RoundingMode.HALF_UP) + "年");
            });
        return info;
    }
}
