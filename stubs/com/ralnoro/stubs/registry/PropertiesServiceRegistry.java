package com.ralnoro.stubs.registry;

import com.ralnoro.svcs.registry.client.RegisteredService;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Stand-in for the service registry: serves the registered services and their settings from a
 * properties file, a setting {@code <key>} of the service {@code <name>} as the line
 * {@code <name>/<key>=<value>}. A JVM system property named {@code <key>} overrides the value.
 * A name without settings is not registered.
 */
public class PropertiesServiceRegistry implements ServiceRegistryInterface {

    private final Properties properties = new Properties();

    public void setLocation(Resource location) throws IOException {
        properties.putAll(PropertiesLoaderUtils.loadProperties(location));
    }

    public RegisteredService getServiceByInterface(String serviceInterface) {
        Properties settings = new Properties();
        String prefix = serviceInterface + "/";
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String name = key.substring(prefix.length());
                settings.setProperty(name, System.getProperty(name, properties.getProperty(key)));
            }
        }
        return settings.isEmpty() ? null : new RegisteredService(settings);
    }
}
