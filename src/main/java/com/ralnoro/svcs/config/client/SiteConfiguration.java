package com.ralnoro.svcs.config.client;

import java.io.Serializable;
import java.util.Properties;

/**
 * A set of configuration settings, site-wide or of one application.
 */
public class SiteConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private Properties configuration = new Properties();

    public void setConfiguration(Properties configuration) {
        this.configuration = (null == configuration) ? new Properties() : configuration;
    }

    /**
     * @param name the setting name
     * @return the value of the setting, or {@code null} if it is not set
     */
    public String getConfigurationProperty(String name) {
        return configuration.getProperty(name);
    }
}
