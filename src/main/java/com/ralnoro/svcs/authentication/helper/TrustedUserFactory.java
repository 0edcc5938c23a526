/*
 * Creates user contexts for a user id without a password. A TrustedSubjectFactory builds a Subject
 * for the id, SubjectAuthenticator authenticates it against the user service, and the user is then
 * switched into local admin mode for the configured domain. The login context name and domain
 * setters forward to the subject factory, so they take effect for create calls made after them.
 * test runs create and destroys the result at once, logging a failed destroy instead of throwing.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.SubjectAuthenticator;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class TrustedUserFactory {

    private static final Logger  LOGGER = Logger
                                                .getLogger(TrustedUserFactory.class);
    UserServiceInterface         userService;
    ConfigurationServiceInterface configurationService;

    /**
     * These defaults are set at construction and can be replaced through setLoginContextName and
     * setDomain.
     */
    TrustedSubjectFactory        subjectFactory = new TrustedSubjectFactory(
                                                        "DefaultAuth",
                                                        "SASTRUSTED");

    public TrustedUserFactory(UserServiceInterface userService) {
        this.userService = userService;
    }

    public void setLoginContextName(String loginContextName) {
        subjectFactory.setLoginContextName(loginContextName);
    }

    public void setDomain(String domain) {
        subjectFactory.setDomain(domain);
    }

    @Autowired(required=false)
    public void setConfigurationService(
            ConfigurationServiceInterface configurationService) {
        this.configurationService = configurationService;
    }

    public void test(String userid) throws TrustedAuthenticationException {
        UserContextInterface user = create(userid);

        try {
            user.destroy();
        } catch (Exception e) {
            LOGGER.info("Failure destroying test user...", e);
        }
        return;
    }

    public UserContextInterface create(String userid)
            throws TrustedAuthenticationException {
        UserContextInterface created = null;

        try {
            Subject s = subjectFactory.create(userid);
            created = SubjectAuthenticator.newAuthenticatedUser(userService, s);
            created.enableLocalAdminMode(subjectFactory.getDomain());
        } catch (UserInitializationException e) {
            // A UserInitializationException is handed to PublicUserHelper, with a configuration
            // service that stays null unless one was injected, and its return value becomes the
            // result. Any other exception is wrapped in TrustedAuthenticationException.
            created = PublicUserHelper.handlePublicUser(e,
                    configurationService, subjectFactory.getDomain());
        } catch (Exception e) {
            throw new TrustedAuthenticationException(e);
        }

        return created;
    }

}
