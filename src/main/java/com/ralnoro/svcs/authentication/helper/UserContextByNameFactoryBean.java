package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * FactoryBean to retrieve a user with a specific name from a remote
 * {@link UserServiceInterface} instance using a provided trusted user context.
 * 
 */
public class UserContextByNameFactoryBean implements
        FactoryBean<UserContextInterface>, InitializingBean, DisposableBean {
    private static final Logger logger = Logger
            .getLogger(UserContextByNameFactoryBean.class);
    private UserServiceInterface userService;
    private SessionServiceInterface sessionService;
    private UserContextInterface securedUser; //the trusted user context used for talking with the remote service

    private String name;
    private UserContextInterface theUser;
    /**
     * Token returned by session.lock. It stays null when no session exists, and destroy passes it
     * back to unlock.
     */
    private Object lock;

    /**
     * Setter for the user service containing the desired user. This property is
     * required and the user service from which to extract the desired user.
     * 
     * @param userService
     *            the UserService that to search for a particular user.
     */
    public void setUserService(UserServiceInterface userService) {
        this.userService = userService;
    }

    /**
     * Setter for the session service used to manage the session for the desired
     * user.
     * 
     * @param sessionService
     *            the SessionService used to manage the session for the desired
     *            user.
     */
    public void setSessionService(SessionServiceInterface sessionService) {
        this.sessionService = sessionService;
    }

    /**
     * Setter for the user context with which to secure. This property is
     * required.
     * 
     * @param securedUser
     *            the user context to use to secure this wrapper
     */
    public void setSecuredUser(UserContextInterface securedUser) {
        this.securedUser = securedUser;
    }

    /**
     * Setter for the name of the desired user. This property is required.
     * 
     * @param name
     *            name of the user as known by the remote user service.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null until afterPropertiesSet has run.
     */
    @Override
    public UserContextInterface getObject() throws Exception {
        return theUser;
    }

    public Class<UserContextInterface> getObjectType() {
        return UserContextInterface.class;
    }

    public boolean isSingleton() {
        return true;
    }

    public void afterPropertiesSet() throws Exception {
        try {
            // The lookup runs as the trusted securedUser. A null result is treated as a
            // configuration error.
            theUser = userService.getUser(securedUser, name);

            if (null == theUser) {
                throw new IllegalStateException(
                        "Unable to retrieve requested user, " + name
                                + ". Is one defined in the "
                                + "remote UserService with the required name?");
            }

            SessionContextInterface session = theUser.getSessionContext();
            if (null == session) {
                if (null != sessionService) {
                    // Timeout is disabled so the new session does not expire while this bean is
                    // alive.
                    session = sessionService.newSessionContext(theUser);
                    session.setTimeoutDisabled(true);
                } else {
                    logger.warn("Unable to create SessionContext for the "
                            + "requested user because the "
                            + "SessionServiceInterface instance was not "
                            + "provided.");
                }
            }
            if (null != session) {
                // The lock is held for the bean's whole lifetime and released only in destroy.
                lock = session.lock("UserContextByNameFactory_Lock");
            }
        } catch (final RemoteException e) {
            logger.error(e.getMessage(), e);
            // The cause is logged but not chained. The thrown exception carries only the user
            // name.
            throw new RuntimeException("Error retrieving user: " + name);
        } catch (InitializationException e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Error retrieve user: " + name
                    + ". Unable to create session context.");
        }
    }

    public void destroy() throws Exception {
        // The session is read again from the user instead of reusing the one locked at startup,
        // and the stored token is passed to unlock.
        SessionContextInterface session = theUser.getSessionContext();
        if (null != session) {
            session.unlock(lock);
        }
    }

}
