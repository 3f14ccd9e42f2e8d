package kd.wtc.wtss.business.servicehelper.summaryconf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/**
 * The statistics the team pages show. The team rule lists its daily items ("dailyitems", config type "A") and period
 * items ("perioditems", "B"), each with whether it is shown by default ("display") and whether the user may hide it
 * ("adjustment"). The user's choice (wtss_userstaconf) is kept per rule, terminal ("1" mobile, "2" PC), statistic
 * type ("1" daily, "2" period) and group ("1" statistics, "2" ranking, "3" chart).
 */
public class SummaryTeamConfigDetailService {

    private static final SummaryTeamConfigDetailService INSTANCE = new SummaryTeamConfigDetailService();
    private static final HRBaseServiceHelper CHOICES = new HRBaseServiceHelper("wtss_userstaconf");

    public static SummaryTeamConfigDetailService getInstance() {
        return INSTANCE;
    }

    /** "show": the shown items, in the chosen order once the user chose; "others": the rest, in the rule's order. */
    public Map<String, Object> queryTeamStaConfigList(Long userId, Long ruleId, String terminal, String configType, String group) {
        List<AttDataSourceModel> show = new ArrayList<>();
        List<AttDataSourceModel> others = new ArrayList<>();
        Map<String, Object> result = new HashMap<>(4);
        result.put("show", show);
        result.put("others", others);
        DynamicObject rule = SchemaServiceHelper.getInstance().queryRuleData(ruleId == null ? 0L : ruleId);
        if (rule == null) {
            return result;
        }
        boolean daily = "A".equals(configType);
        HRBaseServiceHelper sources = new HRBaseServiceHelper(daily ? "wtp_dailydetsource" : "wtp_persumsource");
        DynamicObject choice = choice(userId, ruleId, terminal, daily ? "1" : "2", group);
        List<String> chosen = choice == null ? null : ids(choice);
        for (DynamicObject item : rule.getDynamicObjectCollection(daily ? "dailyitems" : "perioditems")) {
            AttDataSourceModel model = new AttDataSourceModel();
            model.setAttDataSourceId(item.getLong("source.id"));
            model.setAttDataSourceName(sources.loadSingle(item.getLong("source.id")).getString("name"));
            model.setAdjustment(item.getBoolean("adjustment"));
            model.setDisplay(chosen == null ? item.getBoolean("display") : chosen.contains(String.valueOf(item.getLong("source.id"))));
            (model.isDisplay() ? show : others).add(model);
        }
        if (chosen != null) {
            show.sort(Comparator.comparing(model -> chosen.indexOf(String.valueOf(model.getAttDataSourceId()))));
        }
        return result;
    }

    /**
     * Stores the shown items' ids in order. returnData gets "data_change": "1" when the choice stays as it was
     * (the team page need not reload), else "0".
     */
    public void update(Long userId, long schemeId, Long ruleId, List<AttDataSourceModel> shown, String teamStaType,
            String group, String terminal, Map<String, String> returnData) {
        List<Long> ids = shown.stream().map(AttDataSourceModel::getAttDataSourceId).collect(Collectors.toList());
        DynamicObject row = choice(userId, ruleId, terminal, teamStaType, group);
        boolean same = row != null && ids(row).equals(ids.stream().map(String::valueOf).collect(Collectors.toList()));
        returnData.put("data_change", same ? "1" : "0");
        if (row == null) {
            row = CHOICES.generateEmptyDynamicObject();
        }
        row.set("user", userId);
        row.set("scheme", schemeId);
        row.set("rule", ruleId);
        row.set("terminal", terminal);
        row.set("statype", teamStaType);
        row.set("group", group);
        row.set("items", ids);
        CHOICES.saveOne(row);
    }

    private static DynamicObject choice(Long userId, Long ruleId, String terminal, String teamStaType, String group) {
        return CHOICES.queryOne(new QFilter[] {new QFilter("user", "=", userId), new QFilter("rule", "=", ruleId),
            new QFilter("terminal", "=", terminal), new QFilter("statype", "=", teamStaType), new QFilter("group", "=", group)});
    }

    private static List<String> ids(DynamicObject choice) {
        return ((List<?>) choice.get("items")).stream().map(String::valueOf).collect(Collectors.toList());
    }
}
