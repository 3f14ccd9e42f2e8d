// Replacement of the maker's attendance processing module, written from its callers: the number shown for a quota line detail.
package kd.wtc.wtp.business.quota;

public class QTLineDetailNumHelper {

    /** The detail's id written in base 36, upper case, after "QT". */
    public static String convertNum(long id) {
        return "QT" + Long.toString(id, 36).toUpperCase();
    }
}
