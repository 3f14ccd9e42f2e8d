package kd.wtc.wtss.business.attstatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtss.business.servicehelper.summaryconf.SummaryTeamConfigDetailService;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * The team statistics' services, periods and items.
 */
public class AttStatisticsServiceHelper {

    private static final AttStatisticsServiceHelper INSTANCE = new AttStatisticsServiceHelper();

    public static AttStatisticsServiceHelper getInstance() {
        return INSTANCE;
    }

    public IAttStatisticsService getAttStatisticsService(StaTypeEnum type) {
        return new TeamAttStatisticsService(type);
    }

    /** The active attendance periods (wtp_perattperiod) of the files (boids) that meet the range. */
    public Set<Long> getPeriodEntryIdSet(Date start, Date end, Set<Long> attFileBoIds) {
        return Arrays.stream(new HRBaseServiceHelper("wtp_perattperiod").loadDynamicObjectArray(new QFilter[] {
                new QFilter("attfileboid", "in", attFileBoIds), new QFilter("busistatus", "=", "1"),
                new QFilter("startdate", "<=", end), new QFilter("enddate", ">=", start)}))
            .map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * The items (wtp_dailydetsource or wtp_persumsource rows) of the team rule of the type for the block (conf), as
     * the user chose them on the terminal: the shown ones in order, or with shown false all of them.
     */
    @SuppressWarnings("unchecked")
    public DynamicObject[] queryTeamStaAttItemDy(long userId, Long ruleId, StaTypeEnum type, StaCombinationConfProEnum conf,
            boolean shown, StaCombinationTerminal terminal) {
        Map<String, Object> config = SummaryTeamConfigDetailService.getInstance().queryTeamStaConfigList(userId, ruleId,
            terminal.getCode(), type == StaTypeEnum.DAILY ? "A" : "B", conf.getCode());
        List<AttDataSourceModel> items = new ArrayList<>((List<AttDataSourceModel>) config.get("show"));
        if (!shown) {
            items.addAll((List<AttDataSourceModel>) config.get("others"));
        }
        return items.stream().map(item -> getResourceDy(type, item.getAttDataSourceId())).toArray(DynamicObject[]::new);
    }

    /** The item of the type: a daily (wtp_dailydetsource) or a period (wtp_persumsource) item; null when none. */
    public DynamicObject getResourceDy(StaTypeEnum type, Long sourceId) {
        return new HRBaseServiceHelper(type == StaTypeEnum.DAILY ? "wtp_dailydetsource" : "wtp_persumsource").loadSingle(sourceId);
    }
}
