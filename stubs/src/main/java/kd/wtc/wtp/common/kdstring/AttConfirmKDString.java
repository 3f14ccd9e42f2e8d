// Replacement of the maker's attendance processing module, written from its callers: the texts of attendance confirmation.
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class AttConfirmKDString {

    private static final String PROJECT = "wtc-wtp-common";

    public static String getSuccessTips() {
        return ResManager.loadKDString("确认成功。", "AttConfirmKDString_0", PROJECT);
    }

    public static String getDoNotHaveAccessToThisAttConfirmForm() {
        return ResManager.loadKDString("该考勤确认单不是发送给您的，您无权查看。", "AttConfirmKDString_1", PROJECT);
    }

    public static String getAttConfirmPerAttPeriodInvalid() {
        return ResManager.loadKDString("人员考勤期间已失效，该考勤确认单不可用。", "AttConfirmKDString_2", PROJECT);
    }

    public static String confirmBillAttFileIsDiscard() {
        return ResManager.loadKDString("考勤档案已废弃，该考勤确认单不可用。", "AttConfirmKDString_3", PROJECT);
    }

    public static String getUnableToConfirmCausePartialDatesNotAccount() {
        return ResManager.loadKDString("部分日期尚未核算，暂不能确认。", "AttConfirmKDString_4", PROJECT);
    }
}
