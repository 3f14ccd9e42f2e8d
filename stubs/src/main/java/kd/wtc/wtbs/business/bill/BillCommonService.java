// Replacement of the maker's attendance base module, written from its callers: what the apply forms have in common.
package kd.wtc.wtbs.business.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.host.Host;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowApplyPageEvent;
import kd.sdk.wtc.wtss.business.homepage.BeforeShowDetailPageEvent;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    /** Apply form id (mobile, for oneself and for others; PC, for oneself) -> bill type. */
    public final Map<String, WTCBillType> BILL_TYPE_MAP = new HashMap<>();

    /** Self-service bill type code (1 trip, 2 leave, 3 overtime, 4 sign card; 5 shift swap has none) -> bill type. */
    public final Map<Integer, WTCBillType> BILL_TYPE_MAP_WTSS = new HashMap<>();

    private BillCommonService() {
        BILL_TYPE_MAP.put("wtss_vaapply_m", WTCBillType.VACATION);
        BILL_TYPE_MAP.put("wtss_vaapplyother_m", WTCBillType.VACATION);
        BILL_TYPE_MAP.put("wtss_otapply_m", WTCBillType.OVERTIME);
        BILL_TYPE_MAP.put("wtss_otapplyother_m", WTCBillType.OVERTIME);
        BILL_TYPE_MAP.put("wtss_tpapply_m", WTCBillType.BUSINESSTRIP);
        BILL_TYPE_MAP.put("wtss_tpapplyother_m", WTCBillType.BUSINESSTRIP);
        BILL_TYPE_MAP.put("wtss_spapply_m", WTCBillType.SUPPLEMENTSIGN);
        BILL_TYPE_MAP.put("wtss_spapplyother_m", WTCBillType.SUPPLEMENTSIGN);
        BILL_TYPE_MAP.put("wtabm_vaapplyself", WTCBillType.VACATION);
        BILL_TYPE_MAP.put("wtom_otbillself", WTCBillType.OVERTIME);
        BILL_TYPE_MAP.put("wtam_busitripselfbill", WTCBillType.BUSINESSTRIP);
        BILL_TYPE_MAP.put("wtpm_supsignself", WTCBillType.SUPPLEMENTSIGN);
        BILL_TYPE_MAP_WTSS.put(1, WTCBillType.BUSINESSTRIP);
        BILL_TYPE_MAP_WTSS.put(2, WTCBillType.VACATION);
        BILL_TYPE_MAP_WTSS.put(3, WTCBillType.OVERTIME);
        BILL_TYPE_MAP_WTSS.put(4, WTCBillType.SUPPLEMENTSIGN);
    }

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether an extension put a form id on the event's show parameter. */
    public boolean hasFormId(BeforeShowApplyPageEvent event) {
        return StringUtils.isNotEmpty(event.getFormShowParameter().getFormId());
    }

    /** Whether an extension put a form id on the event's show parameter. */
    public boolean hasFormId(BeforeShowDetailPageEvent event) {
        return StringUtils.isNotEmpty(event.getFormShowParameter().getFormId());
    }

    /** Whether the current user has a grant on the form in the app. */
    public boolean hasViewRight(String appId, String formId) {
        return !Host.grants(appId, formId).isEmpty();
    }
}
