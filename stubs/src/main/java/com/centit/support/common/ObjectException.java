package com.centit.support.common;

// Stands in for the com.centit library class of this name; holds only what this project calls.

/**
 * An unchecked exception with an int code; 500 when none is given.
 */
public class ObjectException extends RuntimeException {
    private final int exceptionCode;

    public ObjectException(int code, String message) {
        super(message);
        this.exceptionCode = code;
    }

    public ObjectException(String message) {
        this(500, message);
    }

    public ObjectException(int code, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
