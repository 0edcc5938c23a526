/*
 * Keys are sorted by their shape. A key with no slash and no registration prefix is a site
 * setting. A key starting with an application name and a slash overrides the site setting of the
 * same name for that application. Registration keys are grouped by their number into one
 * registration each. Each setLocation call adds to the settings already loaded, and a later file
 * replaces equal keys.
 */
package com.ralnoro.stubs.config;

import com.ralnoro.svcs.config.client.ApplicationRegistration;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.SiteConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Stand-in for the configuration server: serves the site settings, the settings of each
 * application and the application registrations from one properties file.
 * <ul>
 * <li>{@code <key>}: a site setting;</li>
 * <li>{@code <application name>/<key>}: a setting of that application, over the site settings;</li>
 * <li>{@code registration.<n>.<protocol|host|port|externalProtocol|externalHost|externalPort>}:
 * one registered application.</li>
 * </ul>
 */
public class PropertiesConfigurationService implements ConfigurationServiceInterface {

    private static final String REGISTRATION = "registration.";

    private final Properties properties = new Properties();

    public void setLocation(Resource location) throws IOException {
        properties.putAll(PropertiesLoaderUtils.loadProperties(location));
    }

    public Properties getSettings(String applicationName) {
        Properties settings = site();
        String prefix = applicationName + "/";
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                settings.setProperty(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        return settings;
    }

    public SiteConfiguration getSiteConfiguration() {
        SiteConfiguration configuration = new SiteConfiguration();
        configuration.setConfiguration(site());
        return configuration;
    }

    public List<ApplicationRegistration> getRegistrations() {
        Map<String, Properties> byNumber = new TreeMap<String, Properties>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(REGISTRATION)) {
                String rest = key.substring(REGISTRATION.length());
                int dot = rest.indexOf('.');
                String number = rest.substring(0, dot);
                if (!byNumber.containsKey(number)) {
                    byNumber.put(number, new Properties());
                }
                byNumber.get(number).setProperty(rest.substring(dot + 1), properties.getProperty(key));
            }
        }
        List<ApplicationRegistration> registrations = new ArrayList<ApplicationRegistration>();
        for (Properties p : byNumber.values()) {
            registrations.add(new ApplicationRegistration(p.getProperty("protocol"), p.getProperty("host"),
                    Integer.parseInt(p.getProperty("port")), p.getProperty("externalProtocol"),
                    p.getProperty("externalHost"), Integer.parseInt(p.getProperty("externalPort"))));
        }
        return registrations;
    }

    private Properties site() {
        Properties site = new Properties();
        for (String key : properties.stringPropertyNames()) {
            if (key.indexOf('/') < 0 && !key.startsWith(REGISTRATION)) {
                site.setProperty(key, properties.getProperty(key));
            }
        }
        return site;
    }
}
