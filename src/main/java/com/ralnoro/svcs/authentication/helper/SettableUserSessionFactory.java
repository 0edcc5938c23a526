package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;

/***************************************************************************************
 * A UserSessionFactory implementation that maintains a single set instance of
 * UserContext and SessionContext for the user. Provides both no argument
 * versions of get*(), as well as versions allowing for use of the SecurityContext,
 * although the SecurityContext is not actually applied or used.
 * 
 ***************************************************************************************
 */
public class SettableUserSessionFactory implements FoundationServicesUserSessionFactory {

    private static final Logger logger = Logger.getLogger(SettableUserSessionFactory.class);

    SessionContextInterface session = null;
    UserContextInterface    user    = null;

    /**
     * The user is derived from the session at set time. If getUserContext fails, a warning is
     * logged and no user is set.
     */
    public void setSessionContext(SessionContextInterface session) {
        this.session = session;
        user = null;
        try {
            user = this.session.getUserContext();
        } catch (IllegalStateException e) {
            logger.warn("Unable to retrieve related user due to exception.", e);
        } catch (RemoteException e) {
            logger.warn("Unable to retrieve related user due to exception.", e);
        }
    }

    /**
     * The SecurityContext argument is ignored. Every variant returns the single set session or
     * user.
     */
    @Override
    public SessionContextInterface getLocalSession(SecurityContext securityContext) {
        return session;
    }

    @Override
    public UserContextInterface getLocalUser(SecurityContext securityContext) {
        return user;
    }
    
    @Override
    public SessionContextInterface getLocalSession() {
        return session;
    }

    @Override
    public UserContextInterface getLocalUser() {
        return user;
    }

    /**
     * Identifiers are ignored, and every call logs a warning, so frequent callers produce one
     * warning per call.
     */
    @Override
    public SessionContextInterface getLocalSession(SecurityContext securityContext,
            String identifier) {
        logger.warn("SettableUserSessionFactory does not support identifiers, returning set session.");
        return session;
    }

    @Override
    public UserContextInterface getLocalUser(SecurityContext securityContext, String identifier) {
        logger.warn("SettableUserSessionFactory does not support identifiers, returning set user.");
        return user;
    }

    @Override
    public SessionContextInterface getLocalSession(String identifier) {
        logger.warn("SettableUserSessionFactory does not support identifiers, returning set session.");
        return session;
    }

    @Override
    public UserContextInterface getLocalUser(String identifier) {
        logger.warn("SettableUserSessionFactory does not support identifiers, returning set user.");
        return user;
    }

    /**
     * Releasing does nothing. The set session stays in place, and later get calls still return it.
     */
    @Override
    public void releaseLocalSession(SessionContextInterface localSession) {
        return;
    }

    @Override
    public void releaseLocalSessionForUser(UserContextInterface localUser) {
        return;
    }

}
