// Replacement of the maker's attendance processing module, written from its callers: sums the quota line details of quota statistics.
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;

public class QTLineDetailOuterService {

    /**
     * For each index of the query, the wtp_qtlinedetail rows of its quota types (and of the files, when asked)
     * whose use range overlaps the query's dates: fills the DTO with their summed usable value and their ids;
     * an index without such rows has neither.
     */
    public static void queryByQuotaIndexQueryDto(QuotaIndexQueryDto dto) {
        dto.getIndexIdAndAttItemIdListMap().forEach((indexId, qtTypeIds) -> {
            QFilter filter = new QFilter("qttype", "in", qtTypeIds)
                .and(new QFilter("usestartdate", "<=", dto.getEndDate()))
                .and(new QFilter("useenddate", ">=", dto.getStartDate()));
            if (dto.isQueryByFileBoId()) {
                filter.and(new QFilter("attfileboid", "in", dto.getPersonFileBoIdList()));
            }
            List<DynamicObject> rows = Store.query("wtp_qtlinedetail", filter);
            BigDecimal value = BigDecimal.ZERO;
            Set<Long> ids = new HashSet<>();
            for (DynamicObject row : rows) {
                value = value.add(row.getBigDecimal("usablevalue"));
                ids.add(row.getLong("id"));
            }
            if (!rows.isEmpty()) {
                dto.getIndexIdAndValueMap().put(indexId, value);
                dto.getIndexIdAndQuotaDetailIdListMap().put(indexId, ids);
            }
        });
    }
}
