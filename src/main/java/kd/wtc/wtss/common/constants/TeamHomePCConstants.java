package kd.wtc.wtss.common.constants;

/**
 * Constants of the PC team home; its plug-in implements it and uses none yet.
 */
public interface TeamHomePCConstants {
}
