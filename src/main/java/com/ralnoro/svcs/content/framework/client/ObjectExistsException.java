package com.ralnoro.svcs.content.framework.client;

/**
 * An object that a call would create exists already.
 */
public class ObjectExistsException extends ContentException {

    private static final long serialVersionUID = 1L;

    public ObjectExistsException() {
        super();
    }
}
