package com.ralnoro.svcs.config.client;

import java.util.List;
import java.util.Properties;

/**
 * Client interface of the configuration service, which serves the settings of the site and of
 * each application, and the registrations of the deployed applications.
 */
public interface ConfigurationServiceInterface {

    /**
     * @param applicationName the name of the application
     * @return the settings of the application, on top of the site settings; never {@code null}
     */
    Properties getSettings(String applicationName);

    /**
     * @return the site-wide configuration
     */
    SiteConfiguration getSiteConfiguration();

    /**
     * @return the registrations of the deployed applications; never {@code null}
     */
    List<ApplicationRegistration> getRegistrations();
}
