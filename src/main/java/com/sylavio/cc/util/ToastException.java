package com.sylavio.cc.util;

/**
 * A failure whose message is meant to be shown to the user as is. Server refusals carry the
 * server's message and its error code (0 when none, e.g. a network or local failure).
 */
public class ToastException extends Exception {
    private final int errorCode;

    public ToastException(String message) {
        this(message, 0);
    }

    public ToastException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ToastException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
