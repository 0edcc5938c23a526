package com.ralnoro.svcs.content.framework.client;

/**
 * A value given to a content service is not valid (for example a new name).
 */
public class ValidationException extends ContentException {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
