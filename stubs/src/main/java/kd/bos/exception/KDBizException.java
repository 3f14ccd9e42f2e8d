// Stand-in of the form platform: a business error shown to the user.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }

    /** The error code's message; the stand-in's callers pass no args to fill in. */
    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage());
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
