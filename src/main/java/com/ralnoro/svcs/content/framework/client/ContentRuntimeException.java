package com.ralnoro.svcs.content.framework.client;

/**
 * An unexpected failure of a content service, such as an error of the metadata server.
 */
public class ContentRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ContentRuntimeException(Throwable cause) {
        super(cause);
    }
}
