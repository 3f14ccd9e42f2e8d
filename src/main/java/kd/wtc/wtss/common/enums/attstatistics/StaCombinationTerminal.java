package kd.wtc.wtss.common.enums.attstatistics;

/**
 * The terminal a statistics page runs on.
 */
public enum StaCombinationTerminal {

    MOBILE
}
