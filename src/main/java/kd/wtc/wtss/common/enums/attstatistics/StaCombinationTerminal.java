package kd.wtc.wtss.common.enums.attstatistics;

/**
 * The terminal a statistics page runs on; its code is the terminal of the user's choice of items (wtss_userstaconf).
 */
public enum StaCombinationTerminal {

    MOBILE("1"),
    PC("2");

    private final String code;

    StaCombinationTerminal(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
