package com.ralnoro.framework.commons.holders;

/**
 * Holds the base name of the client application running in this JVM.
 */
public final class ClientApplicationNameHolder {

    private static volatile String baseApplicationName;

    private ClientApplicationNameHolder() {
    }

    /**
     * @return the base application name, or {@code null} when the application has not named itself
     */
    public static String getBaseApplicationName() {
        return baseApplicationName;
    }
}
