package com.ralnoro.services;

/**
 * Stand-in for the foundation services' client API: the error of a service call (here, of the
 * metadata server's information service, com.ralnoro.stubs.metadata.LocalInformationService).
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
