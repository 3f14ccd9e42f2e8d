package kd.wtc.wtss.common.constants;

import kd.bos.dataentity.MultiLangEnumBridge;

/**
 * Constants of the mobile self-service configuration.
 */
public class MobileConfConstants {

    /**
     * The self-service bill types, by their codes 1 to 5 in the mobile bill lists: H trip, F leave, G overtime, I sign
     * card, J shift swap; each with its bill entity.
     */
    public enum BillTypes {
        H("出差", "MobileConfConstants_0", "1", "wtss_tpapply"),
        F("休假", "MobileConfConstants_1", "2", "wtss_vaapply"),
        G("加班", "MobileConfConstants_2", "3", "wtss_otapply"),
        I("补签", "MobileConfConstants_3", "4", "wtss_spapply"),
        J("调班", "MobileConfConstants_4", "5", "wtss_swshiftapply");

        private final MultiLangEnumBridge multiLang;
        private final String type;
        private final String entityId;

        BillTypes(String name, String key, String type, String entityId) {
            multiLang = new MultiLangEnumBridge(name, key, "wtc-wtss-common");
            this.type = type;
            this.entityId = entityId;
        }

        public String getType() {
            return type;
        }

        public String getEntityId() {
            return entityId;
        }

        public MultiLangEnumBridge getMultiLang() {
            return multiLang;
        }
    }
}
