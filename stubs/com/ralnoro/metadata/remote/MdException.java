package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a metadata error (an object that is not
 * there, a search the server does not understand).
 */
public class MdException extends Exception {

    private static final long serialVersionUID = 1L;

    public MdException(String message) {
        super(message);
    }
}
