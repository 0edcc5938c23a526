package com.ralnoro.services;

/**
 * Stand-in for the foundation services' client API: a failure to read or send packaged content.
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }
}
