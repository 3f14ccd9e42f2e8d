package kd.wtc.wtss.common.enums.attstatistics;

/**
 * What a team statistics block shows; its code is the group of the user's choice of items (wtss_userstaconf).
 */
public enum StaCombinationConfProEnum {

    ATT_STATISTICS("1"),
    ATT_RANKING("2"),
    ATT_CHART("3");

    private final String code;

    StaCombinationConfProEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
