package kd.wtc.wtss.business.servicehelper.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryConfigDetailService;
import kd.wtc.wtss.common.constants.MobileConfConstants;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/**
 * The configuration of the self-service schemes (wtss_ssscheme), one row per workspace ("A" mobile).
 */
public class SchemaServiceHelper {

    private static final SchemaServiceHelper INSTANCE = new SchemaServiceHelper();

    public static SchemaServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The scheme's workspace row ({quotaconfig}, {sumcombination}, …); an empty row when there is none. */
    public DynamicObject queryRuleByScheme(Long schemeId, String workspace) {
        DynamicObject scheme = new HRBaseServiceHelper("wtss_ssscheme").loadSingle(schemeId);
        if (scheme != null) {
            for (DynamicObject row : scheme.getDynamicObjectCollection("workspaces")) {
                if (workspace.equals(row.getString("workspace"))) {
                    return row;
                }
            }
        }
        return new HRBaseServiceHelper("workspaces").generateEmptyDynamicObject();
    }

    /** The workspace's bills and common problems (all problems when it names none); null without the workspace. */
    public MobileHomeConf getSchemeForHome(Long schemeId, String workspace) {
        DynamicObject rule = queryRuleByScheme(schemeId, workspace);
        if (rule.get("workspace") == null) {
            return null;
        }
        MobileHomeConf conf = new MobileHomeConf();
        conf.setBillTypes(Arrays.stream(new HRBaseServiceHelper("wtss_applybill")
            .loadDynamicObjectArray(new QFilter[] {new QFilter("entityid", "in", rule.get("billtypes"))}))
            .map(row -> {
                MobileHomeConf.BillType billType = new MobileHomeConf.BillType();
                billType.setEntityId(row.getString("entityid"));
                billType.setBillName(row.getString("name"));
                return billType;
            }).collect(Collectors.toList()));
        conf.setShowProblem(rule.getBoolean("showproblem"));
        List<?> problemIds = (List<?>) rule.get("problems");
        QFilter problemFilter = problemIds == null || problemIds.isEmpty() ? null : new QFilter("id", "in", problemIds);
        conf.setProblems(Arrays.stream(new HRBaseServiceHelper("wtp_attcommproblem")
            .loadDynamicObjectArray(new QFilter[] {problemFilter})).map(row -> {
            MobileHomeConf.CommProblem problem = new MobileHomeConf.CommProblem();
            problem.setId(row.getLong("id"));
            problem.setProblem(row.getString("question"));
            problem.setAnswer(row.getString("answer_tag"));
            problem.setModifyTime(row.getDate("modifytime"));
            return problem;
        }).collect(Collectors.toList()));
        return conf;
    }

    /** The workspace's period summary combination (wtss_sumcombination), or null. */
    public DynamicObject getPerSumConfigByUser(Long schemeId, String workspace) {
        return new HRBaseServiceHelper("wtss_sumcombination").loadSingle(queryRuleByScheme(schemeId, workspace).getLong("sumcombination.id"));
    }

    /**
     * The daily items of the workspace's daily config as the user chose them on the terminal: "showList" and
     * "unshowList" of DailySource; null when the workspace has no daily config.
     */
    public Map<String, Object> getDataSourcesByScheme(IFormView view, Long schemeId, String workspace, Long userId, int terminal) {
        long configId = queryRuleByScheme(schemeId, workspace).getLong("dailydetconfig.id");
        return configId == 0L ? null
            : toDataSources(SummaryConfigDetailService.getInstance().queryDaily(userId, workspace, configId, terminal));
    }

    /** The same of the workspace's quota config; empty when it has none. */
    public Map<String, Object> getQTDataSourceByScheme(Long schemeId, String workspace, Long userId, String terminal) {
        long configId = queryRuleByScheme(schemeId, workspace).getLong("quotaconfig.id");
        return configId == 0L ? new HashMap<>()
            : toDataSources(SummaryConfigDetailService.getInstance().queryQT(userId, workspace, configId, Integer.parseInt(terminal)));
    }

    /** The shown statistics as "showList", the others (times, then durations) as "unshowList". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toDataSources(Map<String, Object> summary) {
        List<DailySource> unshown = new ArrayList<>();
        for (String key : new String[] {"otherTimes", "otherDuration"}) {
            ((List<SummaryConfDetail>) summary.get(key)).forEach(detail -> unshown.add(toDailySource(detail)));
        }
        Map<String, Object> sources = new HashMap<>(4);
        sources.put("showList", ((List<SummaryConfDetail>) summary.get("show")).stream().map(SchemaServiceHelper::toDailySource)
            .collect(Collectors.toList()));
        sources.put("unshowList", unshown);
        return sources;
    }

    private static DailySource toDailySource(SummaryConfDetail detail) {
        DailySource source = new DailySource();
        source.setDatasoureId(detail.getSourceId());
        source.setDatasoureName(detail.getName());
        source.setAdjustment(detail.isAdjustment());
        return source;
    }

    /** The daily items whose abnormalities the workspace shows. */
    public Set<Long> getAbnormalConfig(Long schemeId, String workspace) {
        List<?> ids = (List<?>) queryRuleByScheme(schemeId, workspace).get("abnormals");
        return ids == null ? new HashSet<>() : ids.stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toSet());
    }

    /**
     * Day (yyyy-MM-dd) to the daily items valued (wtp_dailyvalue) for the files (boid to validity) on the
     * days from startDay to endDay that fall in the file's validity.
     */
    public Map<String, List<DailySource>> getPeriodAttItems(Long schemeId, String workspace, Long userId, String startDay,
            String endDay, Map<Long, Tuple<Date, Date>> attFiles, int terminal) {
        Map<String, List<DailySource>> days = new HashMap<>(32);
        Date start = WTCDateUtils.str2Date(startDay, "yyyy-MM-dd");
        Date end = WTCDateUtils.str2Date(endDay, "yyyy-MM-dd");
        attFiles.forEach((boid, validity) -> {
            for (DynamicObject row : new HRBaseServiceHelper("wtp_dailyvalue").loadDynamicObjectArray(new QFilter[] {
                    new QFilter("attfileboid", "=", boid), new QFilter("date", ">=", start), new QFilter("date", "<=", end),
                    new QFilter("date", ">=", validity.getKey()), new QFilter("date", "<=", validity.getValue())})) {
                DailySource item = new DailySource();
                item.setDatasoureId(row.getLong("source.id"));
                days.computeIfAbsent(WTCDateUtils.date2Str(row.getDate("date"), "yyyy-MM-dd"), k -> new ArrayList<>()).add(item);
            }
        });
        return days;
    }

    /** The quota source (wtp_quotasource: name, unit, entryentity [{attitem}]), or null. */
    public DynamicObject loadQuotaSource(Long id) {
        return new HRBaseServiceHelper("wtp_quotasource").loadSingle(id);
    }

    /**
     * The quota config (wtss_quotaconfig) with its statistics also as the entry "entryentity": each item's index as
     * quotasource and its terminal ("0" all, "1" mobile, "2" PC; all when not set).
     */
    public DynamicObject loadQuotaConfig(long id) {
        DynamicObject config = new HRBaseServiceHelper("wtss_quotaconfig").loadSingle(id);
        DynamicObjectCollection items = config.getDynamicObjectCollection("items");
        for (DynamicObject item : items) {
            item.set("quotasource", item.get("index"));
            item.set("terminal", item.get("terminal") == null ? "0" : item.get("terminal"));
        }
        config.set("entryentity", items);
        return config;
    }

    /** The id of the first of the quota sources in their sequence (that of wtp_quotasource); null for none. */
    public Object querySeqMinQuotaSource(Set<Long> quotaSourceIds) {
        DynamicObject first = new HRBaseServiceHelper("wtp_quotasource").queryOne(new QFilter[] {
            new QFilter("id", "in", quotaSourceIds)});
        return first == null ? null : first.getPkValue();
    }

    /**
     * The rule of that id: a scheme's workspace row (workspace "A" the staff's own pages, "B" the team's); null when
     * there is none.
     */
    public DynamicObject queryRuleData(long ruleId) {
        for (DynamicObject scheme : new HRBaseServiceHelper("wtss_ssscheme").loadDynamicObjectArray(new QFilter[] {
                new QFilter("workspaces.id", "=", ruleId)})) {
            for (DynamicObject row : scheme.getDynamicObjectCollection("workspaces")) {
                if (row.getLong("id") == ruleId) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The bills the team rule offers for applying for team members (billtypes), each with its type code; none without the rule. */
    public MobileHomeConf queryTeamRuleBills(long ruleId) {
        DynamicObject rule = queryRuleData(ruleId);
        MobileHomeConf conf = new MobileHomeConf();
        conf.setBillTypes(Arrays.stream(new HRBaseServiceHelper("wtss_applybill").loadDynamicObjectArray(new QFilter[] {
                new QFilter("entityid", "in", rule == null ? new ArrayList<>() : rule.get("billtypes"))})).map(row -> {
            MobileHomeConf.BillType billType = new MobileHomeConf.BillType();
            billType.setEntityId(row.getString("entityid"));
            billType.setBillName(row.getString("name"));
            Arrays.stream(MobileConfConstants.BillTypes.values()).filter(type -> type.getEntityId().equals(billType.getEntityId()))
                .findFirst().ifPresent(type -> billType.setBillType(type.getType()));
            return billType;
        }).collect(Collectors.toList()));
        return conf;
    }

    /**
     * The quota statistics of the rule's quota config, in their order: the index (quota source) id to the ids of its
     * quota types. The flag does not change the answer here.
     */
    public Map<Long, List<Long>> getQuotaItemIds(long ruleId, String flag) {
        Map<Long, List<Long>> items = new LinkedHashMap<>();
        DynamicObject rule = queryRuleData(ruleId);
        DynamicObject config = rule == null ? null : new HRBaseServiceHelper("wtss_quotaconfig").loadSingle(rule.getLong("quotaconfig.id"));
        if (config != null) {
            for (DynamicObject item : config.getDynamicObjectCollection("items")) {
                items.put(item.getLong("index.id"), ((List<?>) item.get("qttypes")).stream()
                    .map(id -> Long.valueOf(id.toString())).collect(Collectors.toList()));
            }
        }
        return items;
    }
}
