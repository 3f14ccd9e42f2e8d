package kd.wtc.wtss.business.attstatistics;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaCombinationTerminal;

/**
 * The team statistics query that the team pages keep in their page cache.
 */
public class AttStatisticsFormService {

    private static final AttStatisticsFormService INSTANCE = new AttStatisticsFormService();

    public static AttStatisticsFormService getInstance() {
        return INSTANCE;
    }

    /** The query cached on the page (key "cache_sta_query_param"); null when the page holds none. */
    public AttStatisticQueryParam getCacheAttStatisticQueryParam(IFormView view, StaCombinationTerminal terminal) {
        String cached = view.getPageCache().get("cache_sta_query_param");
        return cached == null ? null : SerializationUtils.fromJsonString(cached, AttStatisticQueryParam.class);
    }
}
