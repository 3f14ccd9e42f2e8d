/*
 * Builds the team's statistic items for one kind, daily or by period, which is fixed at
 * construction. items() asks AttStatisticsServiceHelper for the rule items the user shows in a
 * block. For each item, model() adds up the per-file values that values() reads. Rankings and the
 * clicked-item view also rank members through details(). Every value query reads the query's
 * attFileMap keys, and either its queryDate or its periodEntrySet, so these must be filled before
 * any call; getDayOrPeriodStatisticData does this for the statistics block.
 */
package kd.wtc.wtss.business.attstatistics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationConfProEnum;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * The team's statistics over its attendance files (attFileMap): daily, the values of wtp_dailyvalue on the query date;
 * by period, those of wtp_persumvalue in the periods of periodEntrySet.
 */
public class TeamAttStatisticsService implements IAttStatisticsService {

    /**
     * The kind picks both tables: the item table through getResourceDy, and the value table
     * (wtp_dailyvalue or wtp_persumvalue).
     */
    private final StaTypeEnum type;

    /**
     * Package-private; instances come from AttStatisticsServiceHelper.getAttStatisticsService, one
     * new object per call.
     */
    TeamAttStatisticsService(StaTypeEnum type) {
        this.type = type;
    }

    @Override
    public List<AttDataSourceModel> getAttStatisticsData(AttStatisticQueryParam param) {
        return items(param, StaCombinationConfProEnum.ATT_STATISTICS);
    }

    @Override
    public List<AttDataSourceModel> getAttRankOrChartData(AttStatisticQueryParam param) {
        List<AttDataSourceModel> items = items(param, param.getStaCombinationConfProEnum());
        if (param.getStaCombinationConfProEnum() == StaCombinationConfProEnum.ATT_RANKING) {
            // Each ranking item also gets its three highest members; every item queries its values
            // again for this.
            items.forEach(item -> item.setAttDataSourceDetails(details(param, item.getAttDataSourceId(), 3)));
        }
        return items;
    }

    @Override
    public AttDataSourceModel getAttStatisticsPersonDetailData(AttStatisticQueryParam param, int top) {
        DynamicObject source = AttStatisticsServiceHelper.getInstance().getResourceDy(type, param.getChickSourceId());
        // The total covers all of the team's files, while the detail list below may be cut down to
        // top.
        AttDataSourceModel model = model(source, values(param, param.getChickSourceId()));
        model.setAttDataSourceDetails(details(param, param.getChickSourceId(), top));
        return model;
    }

    private List<AttDataSourceModel> items(AttStatisticQueryParam param, StaCombinationConfProEnum conf) {
        // A query without a terminal reads the mobile layout of the user's configuration.
        StaCombinationTerminal terminal = param.getStaCombinationTerminal() == null ? StaCombinationTerminal.MOBILE
            : param.getStaCombinationTerminal();
        List<AttDataSourceModel> items = new ArrayList<>();
        // Passing true keeps only the items the user chose to show, in their configured order.
        for (DynamicObject source : AttStatisticsServiceHelper.getInstance().queryTeamStaAttItemDy(
                MobileCommonServiceHelper.getInstance().getUserId(), param.getRuleId(), type, conf, true, terminal)) {
            items.add(model(source, values(param, source.getLong("id"))));
        }
        return items;
    }

    private static AttDataSourceModel model(DynamicObject source, Map<Long, BigDecimal> values) {
        AttDataSourceModel model = new AttDataSourceModel();
        model.setAttDataSourceId(source.getLong("id"));
        model.setAttDataSourceName(source.getString("name"));
        model.setUnit(source.getString("unit"));
        model.setValTakeMethod(source.getString("valtakmethod"));
        // The sum of all files' values; for example, 2.50 and 1.50 give 4.00, which is stripped to
        // "4". A team with no value rows gives "0".
        String value = values.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add).stripTrailingZeros().toPlainString();
        // A percent item's value carries its sign, e.g. "87.5%".
        model.setAttDataSourceValue("%".equals(model.getUnit()) ? value + "%" : value);
        return model;
    }

    /** The item's value per file boid of the team. */
    private Map<Long, BigDecimal> values(AttStatisticQueryParam param, Long sourceId) {
        // Daily rows match the query date. Period rows match any period in periodEntrySet; a null
        // set becomes empty, so no period rows match.
        QFilter[] filters = type == StaTypeEnum.DAILY
            ? new QFilter[] {new QFilter("date", "=", param.getQueryDate())}
            : new QFilter[] {new QFilter("perattperiod", "in",
                param.getPeriodEntrySet() == null ? Collections.emptySet() : param.getPeriodEntrySet())};
        Map<Long, BigDecimal> values = new HashMap<>(16);
        for (DynamicObject row : new HRBaseServiceHelper(type == StaTypeEnum.DAILY ? "wtp_dailyvalue" : "wtp_persumvalue")
                .loadDynamicObjectArray(new QFilter[] {filters[0], new QFilter("source", "=", sourceId),
                    new QFilter("attfileboid", "in", param.getAttFileMap().keySet())})) {
            // merge adds up several rows of one file; for example, two period rows of 3 and 5 give
            // 8 for that boid.
            values.merge(row.getLong("attfileboid"), row.getBigDecimal("value"), BigDecimal::add);
        }
        return values;
    }

    /** Each member's value of the item, highest first. */
    private List<AttDataSourceDetailsModel> details(AttStatisticQueryParam param, Long sourceId, int top) {
        Map<Long, BigDecimal> values = values(param, sourceId);
        HRBaseServiceHelper employees = new HRBaseServiceHelper("hrpi_employee");
        List<AttDataSourceDetailsModel> details = new ArrayList<>();
        // Every file of the team yields a member, even one with no value row, and that member
        // ranks with 0.
        for (DynamicObject file : new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
                new QFilter("boid", "in", param.getAttFileMap().keySet())})) {
            // One employee load per file, used only for the head picture.
            DynamicObject employee = employees.loadSingle(file.getLong("employee.id"));
            AttDataSourceDetailsModel detail = new AttDataSourceDetailsModel();
            detail.setPersonId(file.getLong("attperson.id"));
            detail.setPersonName(file.getString("attperson.name"));
            detail.setDepemp(file.getString("adminorg.name"));
            detail.setPosition(file.getString("position.name"));
            detail.setPictureUrl(employee == null ? null : employee.getString("headsculpture"));
            detail.setStaValue(values.getOrDefault(file.getLong("boid"), BigDecimal.ZERO).doubleValue());
            details.add(detail);
        }
        // Sorted from highest to lowest; List.sort is stable, so ties keep the order the files
        // were loaded in.
        details.sort(Comparator.comparingDouble(AttDataSourceDetailsModel::getStaValue).reversed());
        // A top of 0 or less keeps every member; for example, a top of 3 with five members keeps
        // the three highest.
        return top > 0 ? details.stream().limit(top).collect(Collectors.toList()) : details;
    }
}
