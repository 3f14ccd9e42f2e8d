package kd.wtc.wtss.common.dto.mobilehome;

import java.util.Collections;
import java.util.Map;

/**
 * The ways the calendar offers to deal with an abnormality, and the mobile apply form of each.
 */
public class AbnormalDealMethodModel {

    /** Deal method id -> mobile apply form id; "1050_S" is the supplementary sign-card. */
    public static final Map<String, String> APPLY_ID_MAP = Collections.singletonMap("1050_S", "wtss_spapply_m");

    private AbnormalDealMethodModel() {
    }
}
