package kd.wtc.wtss.common.dto.mobilehome;

/**
 * The query of the team's attendance statistics that a team page keeps in its page cache (as JSON, under
 * "cache_sta_query_param"). The team quota pages only pass it on to the date check.
 */
public class AttStatisticQueryParam {
}
