package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.mcontrol.mobtable.MobTablePackageDataHandler;

/**
 * The rows of a mobile table of the attendance confirmation bill: its items (key null), or its changes since the
 * last confirmation (key A added, B changed, C removed, D all).
 */
public class AttConfirmBillDataHandler implements MobTablePackageDataHandler {

    private final List<DynamicObject> rows;
    private final String key;

    public AttConfirmBillDataHandler(List<DynamicObject> rows, String key) {
        this.rows = rows;
        this.key = key;
    }

    /** One map a row: the item's name and unit, this and the last confirmed value, and for changes their kind. */
    @Override
    public List<Map<String, Object>> packageData() {
        String prefix = key == null ? "" : "diff_";
        return rows.stream().map(row -> {
            Map<String, Object> data = new LinkedHashMap<>();
            Object item = row.get(prefix + "attitem");
            data.put("attitem", item instanceof DynamicObject ? ((DynamicObject) item).getString("name") : item);
            data.put("unit", item instanceof DynamicObject ? ((DynamicObject) item).getString("unit") : null);
            if (key == null) {
                data.put("value", row.getString("value"));
                data.put("lastvalue", row.getString("lastvalue"));
            } else {
                data.put("latestvalue", row.getString("diff_latestvalue"));
                data.put("lastvalue", row.getString("diff_lastvalue"));
                data.put("changedescription", row.getString("changedescription"));
            }
            return data;
        }).collect(Collectors.toList());
    }
}
