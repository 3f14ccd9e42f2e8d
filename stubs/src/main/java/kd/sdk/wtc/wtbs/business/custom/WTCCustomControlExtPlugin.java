// Replacement of the maker's extension SDK, written from its callers: extension point for the data sent to a custom control.
package kd.sdk.wtc.wtbs.business.custom;

import java.util.Map;

public interface WTCCustomControlExtPlugin {

    /** May change the data before the form's custom control gets it for the event. */
    default void setCustomData(String pageId, String eventName, Map<String, Object> data) {
    }
}
