package com.ralnoro.stubs.logon;

import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import org.jasig.cas.authentication.handler.support.AbstractUsernamePasswordAuthenticationHandler;
import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;

/**
 * Stand-in for the platform's authentication handler (the sign-in check, which is not part of
 * this tree). It accepts the users listed in the logon manager's settings, one setting a user:
 * {@code SignIn.<username>=<password>[;<attribute>=<value>...]}, and hands the username on in the
 * form that {@code IdentityAttributeHelper.stringToAttributes} reads:
 * {@code principal=<username>} followed by the user's listed attributes.
 */
public class SettingsAuthenticationHandler extends AbstractUsernamePasswordAuthenticationHandler {

    private ConfigurationServiceInterface configService;

    public void setConfigurationService(ConfigurationServiceInterface configService) {
        this.configService = configService;
    }

    @Override
    protected boolean authenticateUsernamePasswordInternal(UsernamePasswordCredentials credentials) {
        String entry = this.configService.getSettings("Logon Manager 9.4")
                .getProperty("SignIn." + credentials.getUsername());
        if (null == entry) {
            return false;
        }
        int end = entry.indexOf(';');
        String password = end < 0 ? entry : entry.substring(0, end);
        if (!password.equals(credentials.getPassword())) {
            return false;
        }
        credentials.setUsername("principal=" + credentials.getUsername() + (end < 0 ? "" : entry.substring(end)));
        return true;
    }
}
