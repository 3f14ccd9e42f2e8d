package kd.wtc.wtss.common.constants;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.MultiLangEnumBridge;

/**
 * Texts and bill status codes of the mobile bill lists (wtss_mobilebill, wtss_mobileotherbill) and
 * their filter pop-up (wtss_conditionfilter_m).
 */
public class MobileBillConstants {

    private static final String PROJECT = "wtc-wtss-common";

    public static final MultiLangEnumBridge NO_VIEW_RIGHT =
        new MultiLangEnumBridge("无单据的“查询”权限，请联系管理员。", "MobileBillConstants_0", PROJECT);

    public static final MultiLangEnumBridge NO_VIEW_RIGHT_FOR_OTHER =
        new MultiLangEnumBridge("无他人单据的“查询”权限，请联系管理员。", "MobileBillConstants_1", PROJECT);

    public static final MultiLangEnumBridge RIGHT_HAS_CHANGED =
        new MultiLangEnumBridge("所选组织的权限已变更，请重新选择。", "MobileBillConstants_2", PROJECT);

    /** Status check box of the filter -> bill status code (the bills' billstatus); "H" stands for every status. */
    public static final Map<String, String> MAP_BILL_STATUS = ImmutableMap.<String, String>builder()
        .put("checkall", "H").put("checktemp", "A").put("checkunderapproval", "B").put("checkapproved", "C")
        .put("checktoresubmit", "D").put("checkreject", "E").put("checkabandon", "F").build();
}
