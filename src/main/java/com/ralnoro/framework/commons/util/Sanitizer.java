package com.ralnoro.framework.commons.util;

/**
 * Checks input strings for unwanted content and makes them harmless.
 */
public interface Sanitizer {

    /**
     * @param value the string to check, may be {@code null}
     * @return true if the value holds content that must be sanitized
     */
    boolean matches(String value);

    /**
     * @param name the name of the value, such as a request parameter name
     * @param value the value to sanitize
     * @return the sanitized value
     */
    String sanitize(String name, String value);
}
