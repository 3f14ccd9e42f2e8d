package kd.wtc.wtss.common.enums.attstatistics;

/**
 * The kinds of attendance statistics: daily, by period, and quota.
 */
public enum StaTypeEnum {

    DAILY("1"),
    PERIOD("2"),
    QUOTA("3");

    /** The statistic-type code that forms pass to each other, e.g. as custom param "statype". */
    private final String staCombinationType;

    StaTypeEnum(String staCombinationType) {
        this.staCombinationType = staCombinationType;
    }

    public String getStaCombinationType() {
        return staCombinationType;
    }
}
