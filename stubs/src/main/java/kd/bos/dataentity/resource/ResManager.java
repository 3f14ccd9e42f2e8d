// Stand-in of the form platform: texts are returned as written, their {0}, {1}… (or %s) placeholders filled from the args.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("%s") ? String.format(text, args) : MessageFormat.format(text, args);
    }
}
