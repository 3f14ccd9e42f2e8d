package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

/**
 * The bills of the mobile bill lists: a user's own bills and the bills the user applied for others,
 * one bill type at a time (1 trip, 2 leave, 3 overtime, 4 sign card, 5 shift swap). The bills of a type
 * are the rows of its entity; the right to see them is a grant on that entity, the right to see the ones
 * applied for others a grant on the entity's name followed by "other".
 */
public class MobileBillPageBusiness {

    private static final MobileBillPageBusiness INSTANCE = new MobileBillPageBusiness();

    /** Bill type code -> the entity of its bills, in the order the lists try the types; shift swaps have none. */
    private static final Map<String, String> TYPE_ENTITIES = new LinkedHashMap<>();

    private static final Map<String, String> STATUS_NAMES = new HashMap<>();

    /** Time range preset -> its months back from today; "1" is a week. */
    private static final Map<String, Integer> PRESET_MONTHS = new HashMap<>();

    private static final String OTHER = "other";

    static {
        TYPE_ENTITIES.put("2", "wtss_vaapply");
        TYPE_ENTITIES.put("3", "wtss_otapply");
        TYPE_ENTITIES.put("1", "wtss_tpapply");
        TYPE_ENTITIES.put("4", "wtss_spapply");
        TYPE_ENTITIES.put("5", null);
        PRESET_MONTHS.put("2", 1);
        PRESET_MONTHS.put("3", 3);
        PRESET_MONTHS.put("4", 6);
        PRESET_MONTHS.put("5", 12);
        STATUS_NAMES.put("A", "暂存");
        STATUS_NAMES.put("B", "审批中");
        STATUS_NAMES.put("C", "审批通过");
        STATUS_NAMES.put("D", "待重新提交");
        STATUS_NAMES.put("E", "已驳回");
        STATUS_NAMES.put("F", "已废弃");
    }

    public static MobileBillPageBusiness getInstance() {
        return INSTANCE;
    }

    /** Whether the user may see own bills of some type in the app. */
    public boolean hasViewRight(String appId) {
        return getFormRights(appId).containsValue(Boolean.TRUE);
    }

    /** Whether the user may see bills applied for others of some type in the app. */
    public boolean hasViewRightForOther(String appId) {
        return getFormRightsForOther(appId).containsValue(Boolean.TRUE);
    }

    /** Bill entity -> whether the user has a grant on it in the app. */
    public Map<String, Boolean> getFormRights(String appId) {
        return formRights(appId, "");
    }

    /** Bill entity + "other" -> whether the user has a grant on it in the app. */
    public Map<String, Boolean> getFormRightsForOther(String appId) {
        return formRights(appId, OTHER);
    }

    private static Map<String, Boolean> formRights(String appId, String suffix) {
        Map<String, Boolean> rights = new LinkedHashMap<>();
        TYPE_ENTITIES.values().stream().filter(Objects::nonNull)
            .forEach(entity -> rights.put(entity + suffix, BillCommonService.getInstance().hasViewRight(appId, entity + suffix)));
        return rights;
    }

    /** Bill type code -> whether one of its entities is granted, every type in the order the lists try them. */
    public Map<String, Boolean> getBillTypeRights(Map<String, Boolean> formRights) {
        return typeRights(formRights, "");
    }

    public Map<String, Boolean> getBillTypeRightsForOther(Map<String, Boolean> formRights) {
        return typeRights(formRights, OTHER);
    }

    private Map<String, Boolean> typeRights(Map<String, Boolean> formRights, String suffix) {
        Map<String, Boolean> rights = new LinkedHashMap<>();
        for (String type : TYPE_ENTITIES.keySet()) {
            rights.put(type, Arrays.stream(getBillTypeFormKeys(type)).anyMatch(key -> Boolean.TRUE.equals(formRights.get(key + suffix))));
        }
        return rights;
    }

    /** The first granted type, or null. */
    public String getDefaultBillType(Map<String, Boolean> billTypeRights) {
        return billTypeRights.entrySet().stream().filter(e -> Boolean.TRUE.equals(e.getValue())).map(Map.Entry::getKey)
            .findFirst().orElse(null);
    }

    /** The entities of the type's bills; empty for a type without any. */
    public String[] getBillTypeFormKeys(String billType) {
        String entity = TYPE_ENTITIES.get(billType);
        return entity == null ? new String[0] : new String[] {entity};
    }

    /** The status codes of ",A,C," or "A,C"; empty, which lets every status through, when "H" is among them. */
    public List<String> getAuditStatusChoose(String billStatus) {
        List<String> statuses = Arrays.stream(billStatus.split(",")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        return statuses.contains("H") ? new ArrayList<>() : statuses;
    }

    /**
     * The first and last moment of a time range: "yyyy-MM-dd HH:mm:ss;yyyy-MM-dd HH:mm:ss" (an open end, such as
     * "null 23:59:59", is null), or a preset ending today: "1" the last week, "2" month, "3" three months,
     * "4" half year, "5" year.
     */
    public static Date[] getStartAndEndDate(String timeRange) {
        if (timeRange.contains(";")) {
            String[] parts = timeRange.split(";");
            return new Date[] {WTCDateUtils.str2Date(parts[0], "yyyy-MM-dd HH:mm:ss"), WTCDateUtils.str2Date(parts[1], "yyyy-MM-dd HH:mm:ss")};
        }
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        Date start = "1".equals(timeRange) ? DateUtils.addDays(today, -7) : DateUtils.addMonths(today, -PRESET_MONTHS.get(timeRange));
        return new Date[] {start, DateUtils.addSeconds(DateUtils.addDays(today, 1), -1)};
    }

    /** How many of the person's own bills of the type meet the filters. */
    public Integer countBills(Long userId, Long personId, Long orgId, List<String> statuses, Date[] dates, int billType,
                              String search, int pageStart, int pageSize, String appId) {
        return ownBills(personId, orgId, statuses, dates, billType, search, appId).size();
    }

    /**
     * A page (pageStart from 0) of the person's own bills of the type, the latest applied first:
     * {"data": List of AuditBillModel, "total": all that meet the filters}. Statuses, org and search
     * (in the bill number or the person's name) may be null. userId is not read: the grants asked are the current user's.
     */
    public Map<String, Object> queryBills(Long userId, Long personId, Long orgId, List<String> statuses, Date[] dates, int billType,
                                          String search, int pageStart, int pageSize, String appId) {
        return page(ownBills(personId, orgId, statuses, dates, billType, search, appId), billType, pageStart, pageSize);
    }

    /** The same for the bills the current user applied for others. */
    public Map<String, Object> queryBillsForTeamHome(List<String> statuses, Date[] dates, int billType, String search,
                                                     int pageStart, int pageSize, String appId) {
        long userId = RequestContext.get().getCurrUserId();
        List<DynamicObject> bills = bills(appId, billType, OTHER, statuses, dates, search,
            new QFilter("creator", "=", userId), new QFilter("person", "!=", userId));
        return page(bills, billType, pageStart, pageSize);
    }

    private List<DynamicObject> ownBills(Long personId, Long orgId, List<String> statuses, Date[] dates, int billType, String search,
                                         String appId) {
        return bills(appId, billType, "", statuses, dates, search, new QFilter("person", "=", personId),
            orgId == null ? null : new QFilter("org", "=", orgId));
    }

    private List<DynamicObject> bills(String appId, int billType, String rightSuffix, List<String> statuses, Date[] dates, String search,
                                      QFilter... whose) {
        String entity = TYPE_ENTITIES.get(String.valueOf(billType));
        if (entity == null || !BillCommonService.getInstance().hasViewRight(appId, entity + rightSuffix)) {
            return new ArrayList<>();
        }
        List<QFilter> filters = new ArrayList<>(Arrays.asList(whose));
        if (dates[0] != null) {
            filters.add(new QFilter("createtime", ">=", dates[0]));
        }
        if (dates[1] != null) {
            filters.add(new QFilter("createtime", "<=", dates[1]));
        }
        if (statuses != null && !statuses.isEmpty()) {
            filters.add(new QFilter("billstatus", "in", statuses));
        }
        if (StringUtils.isNotEmpty(search)) {
            filters.add(new QFilter("billno", "like", "%" + search + "%").or(new QFilter("person.name", "like", "%" + search + "%")));
        }
        return Arrays.stream(new HRBaseServiceHelper(entity).loadDynamicObjectArray(filters.toArray(new QFilter[0])))
            .sorted(Comparator.comparing((DynamicObject bill) -> bill.getDate("createtime")).reversed()).collect(Collectors.toList());
    }

    private static Map<String, Object> page(List<DynamicObject> bills, int billType, int pageStart, int pageSize) {
        List<AuditBillModel> models = bills.stream().skip((long) pageStart * pageSize).limit(pageSize)
            .map(bill -> toModel(bill, billType)).collect(Collectors.toCollection(ArrayList::new));
        Map<String, Object> result = new HashMap<>(4);
        result.put("data", models);
        result.put("total", bills.size());
        return result;
    }

    private static AuditBillModel toModel(DynamicObject bill, int billType) {
        AuditBillModel model = new AuditBillModel(bill.getLong("id"), billType,
            bill.getLong("creator.id") == bill.getLong("person.id") ? 0 : 1, bill.getBoolean("ischange"));
        model.setBillNo(bill.getString("billno"));
        model.setPersonName(bill.getString("person.name"));
        model.setBillStatus(bill.getString("billstatus"));
        model.setStartDate(bill.getDate("startdate"));
        model.setEndDate(bill.getDate("enddate"));
        model.setCreateTime(bill.getDate("createtime"));
        return model;
    }

    /** One row of the list's card entry a bill: billno, personname, billstatus (its name), daterange, applytime. */
    public DynamicObject[] getRowDynamicObjects(EntityType entityType, List<AuditBillModel> models) {
        HRBaseServiceHelper rows = new HRBaseServiceHelper(entityType.getName());
        return models.stream().map(model -> {
            DynamicObject row = rows.generateEmptyDynamicObject();
            String start = WTCDateUtils.date2Str(model.getStartDate(), "yyyy-MM-dd");
            String end = WTCDateUtils.date2Str(model.getEndDate(), "yyyy-MM-dd");
            row.set("billno", model.getBillNo());
            row.set("personname", model.getPersonName());
            row.set("billstatus", STATUS_NAMES.get(model.getBillStatus()));
            row.set("daterange", start.equals(end) ? start : start + " ~ " + end);
            row.set("applytime", WTCDateUtils.date2Str(model.getCreateTime(), "yyyy-MM-dd HH:mm"));
            return row;
        }).toArray(DynamicObject[]::new);
    }

    /** The longest range the type's bills may be queried over (entity wtbs_billsysparam), or null for no limit. */
    public BillSystemParamRange getBillSystemParamRange(int billType) {
        DynamicObject param = new HRBaseServiceHelper("wtbs_billsysparam")
            .queryOne(new QFilter[] {new QFilter("billtype", "=", String.valueOf(billType))});
        return param == null ? null : new BillSystemParamRange(param.getInt("queryrange"), param.getString("rangeunit"));
    }

    public String genUnitStr(BillSystemParamRange range) {
        switch (range.getUnit()) {
            case "D":
                return ResManager.loadKDString("天", "MobileBillPageBusiness_0", "wtc-wtss-business");
            case "M":
                return ResManager.loadKDString("个月", "MobileBillPageBusiness_1", "wtc-wtss-business");
            default:
                return ResManager.loadKDString("年", "MobileBillPageBusiness_2", "wtc-wtss-business");
        }
    }

    /** Whether [start, end] (texts starting "yyyy-MM-dd") spans no more than the range. */
    public boolean dateCheckSuccess(BillSystemParamRange range, List<Object> dateRange) {
        Date start = WTCDateUtils.str2Date(String.valueOf(dateRange.get(0)).substring(0, 10), "yyyy-MM-dd");
        Date end = WTCDateUtils.str2Date(String.valueOf(dateRange.get(1)).substring(0, 10), "yyyy-MM-dd");
        Date last = "D".equals(range.getUnit()) ? DateUtils.addDays(start, range.getRange())
            : "M".equals(range.getUnit()) ? DateUtils.addMonths(start, range.getRange()) : DateUtils.addYears(start, range.getRange());
        return !end.after(last);
    }
}
