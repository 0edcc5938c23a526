package com.ralnoro.svcs.registry.client;

import java.io.Serializable;
import java.util.Properties;

/**
 * A service of the service registry, with its settings.
 */
public class RegisteredService implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Properties properties;

    public RegisteredService(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
