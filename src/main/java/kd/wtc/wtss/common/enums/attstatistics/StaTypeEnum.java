package kd.wtc.wtss.common.enums.attstatistics;

/**
 * The kinds of attendance statistics: daily, by period, and quota.
 */
public enum StaTypeEnum {

    DAILY("1", "dailyitems"),
    PERIOD("2", "perioditems"),
    QUOTA("3", "quotaconfig");

    /** The statistic-type code that forms pass to each other, e.g. as custom param "statype". */
    private final String staCombinationType;
    /** The team rule's property that configures the kind's statistics. */
    private final String staConfPro;

    StaTypeEnum(String staCombinationType, String staConfPro) {
        this.staCombinationType = staCombinationType;
        this.staConfPro = staConfPro;
    }

    public String getStaCombinationType() {
        return staCombinationType;
    }

    public String getStaConfPro() {
        return staConfPro;
    }
}
