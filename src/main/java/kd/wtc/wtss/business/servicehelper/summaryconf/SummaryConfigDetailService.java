package kd.wtc.wtss.business.servicehelper.summaryconf;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/**
 * The statistics shown on the home page: "show" is the list of SummaryConfDetail, "sourceId" the
 * id of the combination or quota config they come from (absent when there is none). The user's
 * choice of them (wtss_userstaconf) decides which are shown and in what order; the others are
 * listed under "otherTimes" (counts of times) and "otherDuration".
 */
public class SummaryConfigDetailService {

    private static final SummaryConfigDetailService INSTANCE = new SummaryConfigDetailService();
    private static final HRBaseServiceHelper CHOICES = new HRBaseServiceHelper("wtss_userstaconf");

    public static SummaryConfigDetailService getInstance() {
        return INSTANCE;
    }

    /**
     * The period statistics of the scheme's summary combination: each item's value for the file in
     * the personal period, with its unit appended on mobile (terminal 1).
     */
    public Map<String, Object> queryInfo(Long userId, String workspace, String personAttPeriodId, Long schemeId,
            int terminal, Long attFileBid) {
        Map<String, Object> result = new HashMap<>(4);
        List<SummaryConfDetail> show = new ArrayList<>();
        putChoice(result, show, null);
        DynamicObject combination = new HRBaseServiceHelper("wtss_sumcombination").loadSingle(
            SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, workspace).getLong("sumcombination.id"));
        if (combination == null) {
            return result;
        }
        result.put("sourceId", combination.getLong("id"));
        for (DynamicObject item : combination.getDynamicObjectCollection("items")) {
            long sourceId = item.getLong("source.id");
            DynamicObject source = new HRBaseServiceHelper("wtp_persumsource").loadSingle(sourceId);
            DynamicObject[] values = new HRBaseServiceHelper("wtp_persumvalue").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfileboid", "=", attFileBid), new QFilter("perattperiod", "=", personAttPeriodId),
                new QFilter("source", "=", sourceId)});
            String value = (values.length == 0 ? BigDecimal.ZERO : values[0].getBigDecimal("value")).stripTrailingZeros().toPlainString();
            String unit = source.getString("unit");
            SummaryConfDetail detail = new SummaryConfDetail();
            detail.setName(source.getString("name"));
            detail.setAttItemValue(terminal == 1 && StringUtils.isNotEmpty(unit) ? value + unit : value);
            detail.setUnit(unit);
            detail.setSourceId(sourceId);
            detail.setAttItems(Collections.singletonList(sourceId));
            detail.setDatatype(source.getString("datatype"));
            detail.setAdjustment(item.getBoolean("adjustment"));
            show.add(detail);
        }
        putChoice(result, show, choice(userId, combination.getLong("id"), terminal));
        return result;
    }

    /** The quota statistics of the quota config: one per index, with the index's quota types as attItems. */
    public Map<String, Object> queryQT(Long userId, String workspace, Long quotaConfigId, int terminal) {
        Map<String, Object> result = new HashMap<>(4);
        List<SummaryConfDetail> show = new ArrayList<>();
        putChoice(result, show, null);
        DynamicObject config = new HRBaseServiceHelper("wtss_quotaconfig").loadSingle(quotaConfigId);
        if (config == null) {
            return result;
        }
        result.put("sourceId", config.getLong("id"));
        for (DynamicObject item : config.getDynamicObjectCollection("items")) {
            List<?> qtTypes = (List<?>) item.get("qttypes");
            SummaryConfDetail detail = new SummaryConfDetail();
            detail.setName(item.getString("index.name"));
            detail.setSourceId(item.getLong("index.id"));
            detail.setAttItems(qtTypes.stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList()));
            // A quota is an amount of days or hours.
            detail.setDatatype("1");
            detail.setAdjustment(item.getBoolean("adjustment"));
            show.add(detail);
        }
        putChoice(result, show, choice(userId, config.getLong("id"), terminal));
        return result;
    }

    /** The daily statistics of the daily config (wtss_dailydetconfig): one per daily item, with its unit. */
    public Map<String, Object> queryDaily(Long userId, String workspace, Long dailyConfigId, int terminal) {
        Map<String, Object> result = new HashMap<>(4);
        List<SummaryConfDetail> show = new ArrayList<>();
        DynamicObject config = new HRBaseServiceHelper("wtss_dailydetconfig").loadSingle(dailyConfigId);
        if (config != null) {
            for (DynamicObject item : config.getDynamicObjectCollection("items")) {
                DynamicObject source = new HRBaseServiceHelper("wtp_dailydetsource").loadSingle(item.getLong("source.id"));
                SummaryConfDetail detail = new SummaryConfDetail();
                detail.setName(source.getString("name"));
                detail.setSourceId(source.getLong("id"));
                detail.setUnit(source.getString("unit"));
                detail.setAdjustment(item.getBoolean("adjustment"));
                show.add(detail);
            }
        }
        putChoice(result, show, config == null ? null : choice(userId, config.getLong("id"), terminal));
        return result;
    }

    /**
     * Stores the user's choice on the PC (terminal 2) of the config's statistics: showIds is the JSON array of the
     * shown ones' ids, in order; staType "1" daily, "2" period, "3" quota.
     */
    public void updatePC(long userId, Long schemeId, long ruleId, long configId, String showIds, String staType) {
        DynamicObject row = choice(userId, configId, 2);
        if (row == null) {
            row = CHOICES.generateEmptyDynamicObject();
        }
        row.set("user", userId);
        row.set("scheme", schemeId);
        row.set("rule", ruleId);
        row.set("source", configId);
        row.set("terminal", "2");
        row.set("statype", staType);
        row.set("items", JSON.parseArray(showIds).stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList()));
        CHOICES.saveOne(row);
    }

    /** Stores the user's choice of the source's statistics on the terminal: the ids of the shown ones, in order. */
    public void update(Long userId, long schemeId, long ruleId, long sourceId, List<SummaryConfDetail> show, int terminal,
            String teamStaType) {
        DynamicObject row = choice(userId, sourceId, terminal);
        if (row == null) {
            row = CHOICES.generateEmptyDynamicObject();
        }
        row.set("user", userId);
        row.set("scheme", schemeId);
        row.set("rule", ruleId);
        row.set("source", sourceId);
        row.set("terminal", String.valueOf(terminal));
        row.set("statype", teamStaType);
        row.set("items", show.stream().map(SummaryConfDetail::getSourceId).collect(Collectors.toList()));
        CHOICES.saveOne(row);
    }

    private static DynamicObject choice(Long userId, long sourceId, int terminal) {
        return CHOICES.queryOne(new QFilter[] {new QFilter("user", "=", userId), new QFilter("source", "=", sourceId),
            new QFilter("terminal", "=", String.valueOf(terminal))});
    }

    /**
     * Puts "show", "otherTimes" and "otherDuration": without a choice all the statistics are shown; with one, the
     * chosen in their chosen order, and the others by their data type.
     */
    private static void putChoice(Map<String, Object> result, List<SummaryConfDetail> all, DynamicObject choice) {
        List<SummaryConfDetail> show = new ArrayList<>(all);
        List<SummaryConfDetail> times = new ArrayList<>();
        List<SummaryConfDetail> duration = new ArrayList<>();
        if (choice != null) {
            List<String> chosen = ((List<?>) choice.get("items")).stream().map(String::valueOf).collect(Collectors.toList());
            show.removeIf(detail -> !chosen.contains(String.valueOf(detail.getSourceId())));
            show.sort(Comparator.comparing(detail -> chosen.indexOf(String.valueOf(detail.getSourceId()))));
            all.stream().filter(detail -> !show.contains(detail))
                .forEach(detail -> ("0".equals(detail.getDatatype()) ? times : duration).add(detail));
        }
        result.put("show", show);
        result.put("otherTimes", times);
        result.put("otherDuration", duration);
    }
}
