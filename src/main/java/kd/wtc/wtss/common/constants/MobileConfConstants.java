package kd.wtc.wtss.common.constants;

import kd.bos.dataentity.MultiLangEnumBridge;

/**
 * Constants of the mobile self-service configuration.
 */
public class MobileConfConstants {

    /** The self-service bill types, by their codes 1 to 5 in the mobile bill lists: H trip, F leave, G overtime, I sign card, J shift swap. */
    public enum BillTypes {
        H("出差", "MobileConfConstants_0"),
        F("休假", "MobileConfConstants_1"),
        G("加班", "MobileConfConstants_2"),
        I("补签", "MobileConfConstants_3"),
        J("调班", "MobileConfConstants_4");

        private final MultiLangEnumBridge multiLang;

        BillTypes(String name, String key) {
            multiLang = new MultiLangEnumBridge(name, key, "wtc-wtss-common");
        }

        public MultiLangEnumBridge getMultiLang() {
            return multiLang;
        }
    }
}
