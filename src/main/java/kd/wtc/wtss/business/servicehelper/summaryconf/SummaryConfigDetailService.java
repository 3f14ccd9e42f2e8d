package kd.wtc.wtss.business.servicehelper.summaryconf;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/**
 * The statistics shown on the home page: "show" is the list of SummaryConfDetail, "sourceId" the
 * id of the combination or quota config they come from (absent when there is none).
 */
public class SummaryConfigDetailService {

    private static final SummaryConfigDetailService INSTANCE = new SummaryConfigDetailService();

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
        result.put("show", show);
        DynamicObject combination = new HRBaseServiceHelper("wtss_sumcombination").loadSingle(
            SchemaServiceHelper.getInstance().queryRuleByScheme(schemeId, workspace).getLong("sumcombination"));
        if (combination == null) {
            return result;
        }
        result.put("sourceId", combination.getLong("id"));
        for (DynamicObject item : combination.getDynamicObjectCollection("items")) {
            long sourceId = item.getLong("source");
            DynamicObject source = new HRBaseServiceHelper("wtp_persumsource").loadSingle(sourceId);
            DynamicObject[] values = new HRBaseServiceHelper("wtp_persumvalue").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfileboid", "=", attFileBid), new QFilter("perattperiod", "=", personAttPeriodId),
                new QFilter("source", "=", sourceId)});
            String value = (values.length == 0 ? BigDecimal.ZERO : values[0].getBigDecimal("value")).stripTrailingZeros().toPlainString();
            String unit = source.getString("unit");
            SummaryConfDetail detail = new SummaryConfDetail();
            detail.setName(source.getString("name"));
            detail.setAttItemValue(terminal == 1 && StringUtils.isNotEmpty(unit) ? value + unit : value);
            detail.setSourceId(sourceId);
            detail.setAttItems(Collections.singletonList(sourceId));
            show.add(detail);
        }
        return result;
    }

    /** The quota statistics of the quota config: one per index, with the index's quota types as attItems. */
    public Map<String, Object> queryQT(Long userId, String workspace, Long quotaConfigId, int terminal) {
        Map<String, Object> result = new HashMap<>(4);
        List<SummaryConfDetail> show = new ArrayList<>();
        result.put("show", show);
        DynamicObject config = new HRBaseServiceHelper("wtss_quotaconfig").loadSingle(quotaConfigId);
        if (config == null) {
            return result;
        }
        result.put("sourceId", config.getLong("id"));
        for (DynamicObject item : config.getDynamicObjectCollection("items")) {
            List<?> qtTypes = (List<?>) item.get("qttypes");
            SummaryConfDetail detail = new SummaryConfDetail();
            detail.setName(item.getString("index.name"));
            detail.setSourceId(item.getLong("index"));
            detail.setAttItems(qtTypes.stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList()));
            show.add(detail);
        }
        return result;
    }
}
