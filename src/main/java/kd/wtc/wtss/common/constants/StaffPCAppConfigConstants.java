package kd.wtc.wtss.common.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The quick applications of the PC personal home page. Each has a code: A leave, B overtime, C shift
 * swap, D business trip, E supplementary sign-card.
 */
public class StaffPCAppConfigConstants {

    /** Code -> the name shown on its card, in the order of the codes. */
    private static final Map<String, String> BILL_NAME_MAP = new LinkedHashMap<>();

    /** Code -> its icon, a path under the image server. */
    public static final Map<String, String> BILLPICMAP = new LinkedHashMap<>();

    /** The bill entity (wtss_applybill.entityid) a rule offers -> the code of its quick application; shift swap has none. */
    public static final Map<String, String> BILL_ENTITY_MAP = new LinkedHashMap<>();

    static {
        BILL_NAME_MAP.put("A", "休假申请");
        BILL_NAME_MAP.put("B", "加班申请");
        BILL_NAME_MAP.put("C", "换班申请");
        BILL_NAME_MAP.put("D", "公出申请");
        BILL_NAME_MAP.put("E", "补签申请");
        BILLPICMAP.put("A", "wtss/pc/vaapply.png");
        BILLPICMAP.put("B", "wtss/pc/otapply.png");
        BILLPICMAP.put("C", "wtss/pc/swapply.png");
        BILLPICMAP.put("D", "wtss/pc/tpapply.png");
        BILLPICMAP.put("E", "wtss/pc/spapply.png");
        BILL_ENTITY_MAP.put("wtss_vaapply", "A");
        BILL_ENTITY_MAP.put("wtss_otapply", "B");
        BILL_ENTITY_MAP.put("wtss_tpapply", "D");
        BILL_ENTITY_MAP.put("wtss_spapply", "E");
    }

    private StaffPCAppConfigConstants() {
    }

    /** The code of the card's name; null for another name. */
    public static String getBillNumber(String billName) {
        return BILL_NAME_MAP.entrySet().stream().filter(e -> e.getValue().equals(billName)).map(Map.Entry::getKey)
            .findFirst().orElse(null);
    }

    public static String getBillName(String code) {
        return BILL_NAME_MAP.get(code);
    }
}
