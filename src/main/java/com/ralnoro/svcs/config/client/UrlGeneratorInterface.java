package com.ralnoro.svcs.config.client;

/**
 * Generates the URLs at which the registered applications are reached.
 */
public interface UrlGeneratorInterface {

    /**
     * @param applicationName the registered application
     * @param path the path within the application
     * @param query the query string, may be empty
     * @return the external URL
     */
    String generateExternalUrl(String applicationName, String path, String query);
}
