/*
 * Builds texts that several screens show. Each method loads one Chinese default through ResManager
 * under its own resource key, so a translation is found by that key.
 */
package kd.wtc.wtss.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * The product's texts shown by several screens.
 */
public class WTSSKDStringHelper {

    /**
     * Every one of the six texts below is looked up in this project, so changing it moves all six
     * to another project's translations.
     */
    private static final String PROJECT = "wtc-wtss-common";

    public static String attConfirmNotEffect() {
        return ResManager.loadKDString("该考勤确认记录已失效，无需确认。", "WTSSKDStringHelper_0", PROJECT);
    }

    /**
     * Only the first half of a two-part sentence; lastInvalid2 holds the rest, and a bill's head
     * reminder can show this half alone.
     */
    public static String lastInvalid() {
        return ResManager.loadKDString("上次确认的结果已失效，", "WTSSKDStringHelper_1", PROJECT);
    }

    public static String lastInvalid2() {
        return ResManager.loadKDString("请重新确认本次考勤结果。", "WTSSKDStringHelper_2", PROJECT);
    }

    public static String notHaveAttConfirmRight() {
        return ResManager.loadKDString("您没有考勤确认的权限，请联系管理员。", "WTSSKDStringHelper_3", PROJECT);
    }

    public static String notHaveAttConfirmBillRight() {
        return ResManager.loadKDString("您没有查看考勤确认单的权限，请联系管理员。", "WTSSKDStringHelper_4", PROJECT);
    }

    public static String getCrossYear() {
        return ResManager.loadKDString("所选日期范围超出了所选年度，请在同一年度内选择。", "WTSSKDStringHelper_5", PROJECT);
    }
}
