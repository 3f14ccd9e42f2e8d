// Replacement of the maker's HR common module, written from its callers: the URL of a stored image.
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    /** The image's URL: the stand-in serves images at their stored paths; "" for none. */
    public static String getImageFullUrl(String path) {
        return path == null ? "" : path;
    }
}
