package kd.wtc.wtss.business.attstatistics;

import java.util.List;

import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;

/**
 * The team's statistics of one kind (daily or by period) for the query: the rule's items the user shows, with the
 * team's values.
 */
public interface IAttStatisticsService {

    /** The items of the statistics block with the team's totals. */
    List<AttDataSourceModel> getAttStatisticsData(AttStatisticQueryParam param);

    /** The items of the ranking or the chart (the query's conf) with the team's totals; a ranking item also with its top three members. */
    List<AttDataSourceModel> getAttRankOrChartData(AttStatisticQueryParam param);

    /** The clicked item (chickSourceId) with every member's value, highest first; only the first top when top > 0. */
    AttDataSourceModel getAttStatisticsPersonDetailData(AttStatisticQueryParam param, int top);
}
