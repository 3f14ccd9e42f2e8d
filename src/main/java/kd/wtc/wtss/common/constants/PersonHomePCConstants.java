package kd.wtc.wtss.common.constants;

/**
 * The constants of the PC personal home page and its dialogs; the plug-ins name none of them.
 */
public interface PersonHomePCConstants {
}
