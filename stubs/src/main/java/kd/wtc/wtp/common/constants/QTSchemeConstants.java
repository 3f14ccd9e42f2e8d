// Replacement of the maker's attendance processing module, written from its callers: quota scheme constants.
package kd.wtc.wtp.common.constants;

public class QTSchemeConstants {

    /** The most quota statistics the self-service home page shows. */
    public static final int WTSS_QT_MAX_SHOW_SIZE = 8;
}
