// Stand-in of the form platform: loggers handed on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        Logger logger = Logger.getLogger(owner.getName());
        return new Log() {
            public void info(String message) {
                logger.info(message);
            }

            public void info(String format, Object... args) {
                // Placeholders in the format stay unfilled here; the arguments follow the format
                // as one bracketed list.
                logger.info(format + " " + java.util.Arrays.toString(args));
            }

            public void warn(String format, Object... args) {
                logger.warning(format + " " + java.util.Arrays.toString(args));
            }

            public void debug(String format, Object... args) {
                logger.fine(format + " " + java.util.Arrays.toString(args));
            }

            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            public boolean isErrorEnabled() {
                return logger.isLoggable(Level.SEVERE);
            }

            public void error(String message) {
                logger.severe(message);
            }
        };
    }
}
