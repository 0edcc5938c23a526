package com.ralnoro.svcs.security.authentication.util;

/**
 * Tells whether a service id names an endpoint that can be called, e.g. to send it a logout
 * request.
 */
public interface URLVerifier {

    /**
     * @param url the service id
     * @return {@code true} if the url names an endpoint to call
     */
    boolean isCallableUrl(String url);
}
