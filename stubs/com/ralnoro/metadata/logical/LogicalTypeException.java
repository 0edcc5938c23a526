package com.ralnoro.metadata.logical;

/**
 * Stand-in for the desktop host's logical-type API: an error of a logical object.
 */
public class LogicalTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    public LogicalTypeException(String message) {
        super(message);
    }

    public LogicalTypeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
