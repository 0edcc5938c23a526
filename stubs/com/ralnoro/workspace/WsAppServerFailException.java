package com.ralnoro.workspace;

/**
 * Stand-in for the desktop workspace: an application server that cannot be reached.
 */
public class WsAppServerFailException extends Exception {

    private static final long serialVersionUID = 1L;

    public WsAppServerFailException(String message) {
        super(message);
    }
}
