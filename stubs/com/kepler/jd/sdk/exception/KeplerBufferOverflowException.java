// Stand-in for the JD Kepler exception thrown when a JD page cannot be opened.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}
