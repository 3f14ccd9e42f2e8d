package kd.wtc.wtss.common.constants;

import kd.bos.dataentity.MultiLangEnumBridge;

/**
 * Texts of the team's mobile pages.
 */
public class MobileTeamConstants {

    public static final MultiLangEnumBridge TIPS_PARAMS_ERROR = new MultiLangEnumBridge("页面参数有误，请返回后重试。",
        "MobileTeamConstants_0", "wtc-wtss-common");

    public static final MultiLangEnumBridge TIPS_NO_QUOTA_DETAIL = new MultiLangEnumBridge("暂无定额明细。",
        "MobileTeamConstants_1", "wtc-wtss-common");
}
