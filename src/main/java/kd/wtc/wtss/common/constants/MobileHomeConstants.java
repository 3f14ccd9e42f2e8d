package kd.wtc.wtss.common.constants;

import java.util.stream.IntStream;

/**
 * Control keys of the mobile home page (wtss_mobilehomepage). The slot arrays have one key per
 * statistic slot, 8 each, in the same order; the quota slot keys and value labels are also
 * page-cache keys.
 */
public class MobileHomeConstants {

    public static final String[] CLICK_ID = {"flexdropdown", "flexpollup", "flexdropdownqt", "flexpollupqt",
        "flexsetting", "flexsettingqt", "moreproblem", "flexmybills", "flextoteampage"};

    /** The quota slots, clickable; the click handler takes the slot index from the last digit. */
    public static final String[] QUOTA_INDEX_CLICK_AP = {"flexpanelapqt1", "flexpanelapqt2", "flexpanelapqt3",
        "flexpanelapqt4", "flexpanelapqt5", "flexpanelapqt6", "flexpanelapqt7", "flexpanelapqt8"};

    /** The period statistic slots (panels). */
    public static final String[] STATISTIC_ID = {"flexstatistic1", "flexstatistic2", "flexstatistic3",
        "flexstatistic4", "flexstatistic5", "flexstatistic6", "flexstatistic7", "flexstatistic8"};

    public static final String[] LABEL_ID = {"labelname1", "labelname2", "labelname3", "labelname4",
        "labelname5", "labelname6", "labelname7", "labelname8"};

    public static final String[] VALUE_ID = {"labelvalue1", "labelvalue2", "labelvalue3", "labelvalue4",
        "labelvalue5", "labelvalue6", "labelvalue7", "labelvalue8"};

    public static final String[] STATISTIC_QT_ID = QUOTA_INDEX_CLICK_AP;

    public static final String[] LABEL_QT_ID = {"labelnameqt1", "labelnameqt2", "labelnameqt3", "labelnameqt4",
        "labelnameqt5", "labelnameqt6", "labelnameqt7", "labelnameqt8"};

    /** The team home page's (wtss_teamhomepage_m) daily statistic slots, nine, each with its label and value; slot i ends in i + 1. */
    public static final String[] TEAMDAYSTA_ID = keys("dayflex");

    public static final String[] TEAMDAYLABEL_ID = keys("daylabel");

    public static final String[] TEAMDAYVALUE_ID = keys("dayvalue");

    /** The team home page's period statistic slots. */
    public static final String[] TEAMPERSTA_ID = keys("perflex");

    public static final String[] TEAMPERLABEL_ID = keys("perlabel");

    public static final String[] TEAMPERVALUE_ID = keys("pervalue");

    public static final String[] VALUE_QT_ID = {"labelvalueqt1", "labelvalueqt2", "labelvalueqt3", "labelvalueqt4",
        "labelvalueqt5", "labelvalueqt6", "labelvalueqt7", "labelvalueqt8"};

    private static String[] keys(String prefix) {
        return IntStream.rangeClosed(1, 9).mapToObj(i -> prefix + i).toArray(String[]::new);
    }
}
