/*
 * Checked base exception of the content services; each constructor passes its message and cause
 * straight to Exception.
 */
package com.ralnoro.svcs.content.framework.client;

/**
 * Base of the checked exceptions of the content services.
 */
public class ContentException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentException() {
        super();
    }

    public ContentException(String message) {
        super(message);
    }

    /**
     * Throwable sets the message to the cause's toString, or to null for a null cause.
     */
    public ContentException(Throwable cause) {
        super(cause);
    }

    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
