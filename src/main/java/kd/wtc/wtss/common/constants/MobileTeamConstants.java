package kd.wtc.wtss.common.constants;

import org.apache.commons.lang3.ArrayUtils;

import kd.bos.dataentity.MultiLangEnumBridge;

/**
 * Texts and control keys of the team's mobile pages; the keys are those of the team home page (wtss_teamhomepage_m).
 */
public class MobileTeamConstants {

    public static final String[] CLICK_ID = {"flextostaffpage", "flexdropdown", "flexpollup", "flexperdropdown",
        "flexperpollup", "rankingmoreflex", "rankingmoreflex1"};

    /** The statistic slots, each opening the detail of its item. */
    public static final String[] CLICK_FLEXID = ArrayUtils.addAll(MobileHomeConstants.TEAMDAYSTA_ID, MobileHomeConstants.TEAMPERSTA_ID);

    /** The bottom navigation: statistics, apply, settings. */
    public static final String[] CLICK_BUTTON = {"countbutton", "applybutton", "settingbutton"};

    public static final String[] CLICK_APPLY = {"evectionflex", "vacationflex", "workovertimeflex", "supflex", "swshiftflex"};

    /** The settings of the daily and the period statistics, ranking and chart. */
    public static final String[] CLICK_SETTING = {"daycountflex", "dayrankflex", "daychartflex", "periodcountflex",
        "periodrankflex", "periodchartflex"};

    /** The bottom navigation's icons and the panels they show. */
    public static final String[] VECTORLIST = {"flex_total_selected", "flex_total_notselected", "flex_apply_selected",
        "flex_apply_notselected", "flex_setting_selected", "flex_setting_notselected", "countflex", "applyflex", "settingflex"};

    public static final MultiLangEnumBridge TIPS_PARAMS_ERROR = new MultiLangEnumBridge("页面参数有误，请返回后重试。",
        "MobileTeamConstants_0", "wtc-wtss-common");

    public static final MultiLangEnumBridge TIPS_NO_QUOTA_DETAIL = new MultiLangEnumBridge("暂无定额明细。",
        "MobileTeamConstants_1", "wtc-wtss-common");
}
