/*
 * Builds Spring Security contexts for a login id, either eagerly, by passing a username and
 * password token through the configured AuthenticationManager, or lazily, by returning a
 * LazySpringSecurityContext that is given what it needs to do that work later. When a login id has
 * no password, a trusted user context is obtained, either injected or looked up by name through
 * the user service and a discovered authentication service, and its auth server generates a
 * password for the login id. The authentication service and the trusted user are resolved on first
 * use, under one shared lock, and reused after that. The setters are expected to run before any
 * factory method; the authentication manager has no default.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.ServiceNotAvailableException;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.security.AuthenticationServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.util.JAASUtil;

import java.rmi.RemoteException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetails;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetailsSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Simple class to create a SecurityContext for a given userid.
 */

public class SpringSecurityContextFactory {

    private static final Logger logger = Logger.getLogger(SpringSecurityContextFactory.class);

    /**
     * This is the default wait between validity checks of lazy contexts. The current value is
     * handed to each LazySpringSecurityContext when it is built.
     */
    private static final long   DEFAULT_INTERVAL_CHECK = 15000;
    private long                intervalCheck          = DEFAULT_INTERVAL_CHECK;

    private AuthenticationManager                                                authenticationManager;
    private UserDetailsService                                                   userDetailsService;
    /**
     * This default is replaced only when a bean is injected. It is read only on the eager path,
     * and only when a servlet request is bound to the current thread.
     */
    private AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource = new ServiceAuthenticationDetailsSource();

    /**
     * These three fields are volatile so that the unlocked first read in the getters sees a value
     * published by another thread under serviceDiscoveryLock. They can also be set directly
     * through the optional setters.
     */
    private volatile UserContextInterface                                              trustedUserContext     = null;
    private volatile UserServiceInterface                                              userService            = null;
    private volatile AuthenticationServiceInterface                                    authenticationService  = null;

    /**
     * One lock guards both lazy lookups. getTrustedUserContext calls getAuthenticationService
     * while holding it, which works because Java monitors are reentrant.
     */
    private final Object serviceDiscoveryLock                                          = new Object();

    /**
     * Only available for backwards compatibility.
     */
    @Deprecated
    public void setLoginIdUserDetailsService(UserDetailsService loginIdUserDetailsService) {
        // Both deprecated setters write the same field, so whichever runs last wins.
        this.userDetailsService = loginIdUserDetailsService;
    }

    /**
     * Only available for backwards compatibility.
     */
    @Deprecated
    public void setUserDetailsService(UserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    /**
     * Optional for custom information to be attached to newly created security
     * contexts.
     */
    @Autowired(required=false)
    public void setAuthenticationDetailsSource(
            AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource) {
        this.authenticationDetailsSource = authenticationDetailsSource;
    }

    /**
     * This injection is optional. When no bean is found, the field stays null and the getters
     * below try to resolve a value on demand.
     */
    @Autowired(required=false)
    public void setUserService(UserServiceInterface userService) {
        this.userService = userService;
    }
    
    @Autowired(required=false)
    public void setTrustedUserContext(@Qualifier("metadataUser") UserContextInterface trustedUserContext) {
        this.trustedUserContext = trustedUserContext;
    }
    
    @Autowired(required=false)
    public void setAuthenticationService(AuthenticationServiceInterface authenticationService) {
        this.authenticationService = authenticationService;
    }

    public AuthenticationServiceInterface getAuthenticationService() {
        // This is double-checked locking. The outer read skips the lock once the service is known.
        // The inner read stops a second waiting thread from running discovery again.
        if (null == this.authenticationService) {
            synchronized (serviceDiscoveryLock) {
                if (null == this.authenticationService) {
                    // The service is looked up by its interface type through the default discovery
                    // service instance.
                    DiscoveryServiceInterface discoveryService = DiscoveryService.defaultInstance();
                    Class<?>[] authServiceClassArr = { AuthenticationServiceInterface.class };
                    try {
                        ServiceTemplate serviceTemplate = new ServiceTemplate(authServiceClassArr);
                        authenticationService = (AuthenticationServiceInterface) discoveryService
                                .findService(serviceTemplate);
                    } catch (InitializationException e) {
                        // Each failure is only logged. The field stays null, this call returns
                        // null, and the next call tries discovery again.
                        logger.warn(
                                "Could not initialize platform service to find AuthenticationService for OTP generation.",
                                e);
                    } catch (ServiceNotAvailableException e) {
                        logger.warn(
                                "Could not find AuthenticationService for OTP generation.",
                                e);
                    } catch (RemoteException e) {
                        logger.warn(
                                "Could not find AuthenticationService for OTP generation.",
                                e);
                    } catch (ServiceException e) {
                        logger.warn(
                                "Could not find AuthenticationService for OTP generation.",
                                e);
                    }
                }
            }
        }
        return this.authenticationService;
    }

    public UserContextInterface getTrustedUserContext() {
        // This uses the same double-checked pattern as getAuthenticationService. An injected
        // trusted user always takes precedence over a looked-up one.
        if (null == this.trustedUserContext) {
            synchronized (serviceDiscoveryLock) {
                if (null == this.trustedUserContext) {
                    logger.warn("No trusted user context set, trying UserService to create trusted context");
                    // Without a user service there is nothing to look the name up in. The method
                    // then returns null and retries on the next call.
                    if (null != userService) {
                        AuthenticationServiceInterface authenticationService = getAuthenticationService();
                        if (null != authenticationService) {
                            try {
                                // The trusted user name is read from the "trusteduser" option of
                                // the login configuration entry named by the authentication
                                // service, within the user service's environment.
                                String trustedUsername = JAASUtil
                                        .getJAASOption(
                                                userService
                                                        .getServiceConfiguration()
                                                        .getEnvironment(),
                                                authenticationService
                                                        .getLoginConfigAppName(),
                                                "trusteduser");
                                if (null != trustedUsername) {

                                    // A null result from getUser leaves the field null, so the
                                    // next call repeats the whole lookup.
                                    trustedUserContext = userService
                                            .getUser(trustedUsername);
                                } else {
                                    logger.warn("Could not find trusted username in JAAS config.");
                                }
                            } catch (RemoteException e) {
                                // Only RemoteException is caught here. Any other exception leaves
                                // the synchronized block and reaches the caller.
                                logger.warn(
                                        "Could not create UserContext for sastrust@saspw, giving up",
                                        e);
                            }
                        } else {
                            logger.warn("No authentication service set and could not discover it");
                        }

                    } else {
                        logger.warn("No local UserService set, giving up");
                    }
                }
            }
        }

        return this.trustedUserContext;
    }

    /**
     * Sets the maximum amount of time to wait between checks to the security
     * context service in order to determine the validity of a lazy security
     * context returned by this factory. By default this is set to
     * {@link SpringSecurityContextFactory#DEFAULT_INTERVAL_CHECK}
     * 
     * @param intervalCheck
     *            the maximum amount of time to wait between security context
     *            checks.
     */
    public void setIntervalCheck(long intervalCheck) {
        // The value is not validated. Contexts already created keep the interval they were built
        // with.
        this.intervalCheck = intervalCheck;
    }

    /**
     * @deprecated use {@link #newSecurityContext(String, String)} instead
     */
    @Deprecated
    public static SecurityContext newSecurityContext(String userid,
            AuthenticationUserDetailsService<Authentication> authenticationUserDetailsService) {
        // A random UUID serves as throwaway credentials for both tokens. The resulting context is
        // returned but is not installed in SecurityContextHolder.
        Assert.notNull(userid, "Userid is required.");
        Assert.notNull(authenticationUserDetailsService,
                "AuthenticationUserDetailsService is required.");
        String credentials = UUID.randomUUID().toString();
        UsernamePasswordAuthenticationToken preAuthToken = new UsernamePasswordAuthenticationToken(
                userid, credentials);
        Authentication authBefore = SecurityContextHolder.getContext()
                .getAuthentication();

        // The temporary token is the thread's current authentication while loadUserDetails runs.
        SecurityContextHolder.getContext().setAuthentication(preAuthToken);

        UserDetails userDetails = null;
        try {
            userDetails = authenticationUserDetailsService
                    .loadUserDetails(preAuthToken);
        } finally {
            // The restore happens in finally, so a failing load still puts the previous
            // authentication back.
            SecurityContextHolder.getContext().setAuthentication(authBefore);
        }

        UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(
                userDetails, credentials, userDetails.getAuthorities());

        SecurityContext ctx = new SecurityContextImpl();
        ctx.setAuthentication(authToken);
        return ctx;
    }

    /**
     * Only available for backwards compatibility. Should use
     * {@link #newSecurityContextWithLoginId(String, boolean)} instead.
     * 
     * @param loginId
     *            the login id to generate a security context from
     * @return the generated security context generated from the provided login
     *         id
     * @deprecated
     */
    @Deprecated
    public SecurityContext newSecurityContextWithLoginId(String loginId) {
        Assert.notNull(loginId, "loginId is required.");
        // This lazy context receives only the login id and the user details service: no trusted
        // user, manager or interval.
        return new LazySpringSecurityContext(loginId, userDetailsService);
    }

    public SecurityContext newSecurityContextWithLoginId(String loginId,
            boolean lazy) {
        Assert.notNull(loginId, "loginId is required.");
        
        // This call may trigger the lazy lookup. A null result leads to the RuntimeException in
        // the else branch.
        UserContextInterface trustedUser = getTrustedUserContext();
        String failureMessage = "Could not generate OTP for " + loginId;
        if (null != trustedUser) {
            if (lazy) {
                // The lazy variant passes the trusted user, manager, interval and user details
                // service on, so the work is done when the context is first used.
                return new LazySpringSecurityContext(loginId,
                        trustedUser,
                        authenticationManager, this.intervalCheck, this.userDetailsService);
            }
            
            // we can auth userid+OTP
            try {
            // On the eager path, the principal and credential of the generated identity become the
            // login id and password that are authenticated through the manager.
            UserIdentityInterface userId = trustedUserContext.getAuthServer().generatePassword(loginId);
            return newAuthenticatedSecurityContext(userId.getPrincipal().toString(),
                    userId.getCredential().toString(), authenticationManager,
                    authenticationDetailsSource);
            } catch (ServiceException e) {
                // Both checked exceptions are logged with their cause and then rethrown unchecked,
                // carrying only the message.
                logger.error(failureMessage, e);
                throw new RuntimeException(failureMessage);
            } catch (RemoteException e) {
                logger.error(failureMessage, e);
                throw new RuntimeException(failureMessage);
            }

           
        } else {
            // For example, login id "u1" gives the message "Could not generate OTP for u1. No
            // trusted user set for SecurityContext generation."
            failureMessage += ". No trusted user set for SecurityContext generation.";
            logger.error(failureMessage);
            throw new RuntimeException(failureMessage);
        }
    }

    /**
     * Creates a new SecurityContext based on the provided loginId and password.
     * This defaults to a lazy SecurityContext that will delay communication with
     * the centralized authentication service until the SecurityContext is
     * actually used.
     * 
     * @param loginId the login id
     * @param password the password
     * @return the security context generated using the provided information
     * 
     * @see #newAuthenticatedSecurityContext(String, String, AuthenticationManager,
     *      AuthenticationDetailsSource)
     */
    public SecurityContext newSecurityContext(String loginId, String password) {
        // The two-argument form always chooses the lazy path.
        return newSecurityContext(loginId, password, true);
    }

    /**
     * This is a marker used when no servlet request is bound. The anonymous class does not
     * override equals, so the check in newAuthenticatedSecurityContext matches only this exact
     * instance.
     */
    private static final ServiceAuthenticationDetails DEFAULT_DETAILS = new ServiceAuthenticationDetails() {
        private static final long serialVersionUID = 1L;

        @Override
        public String getServiceUrl() {
            return "http://com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory";
        }
    };

    /**
     * This method is static and uses only its arguments. An AuthenticationException from the
     * manager propagates unchanged, and no context is built.
     */
    public static SecurityContext newAuthenticatedSecurityContext(String loginId,
            String password, AuthenticationManager authenticationManager,
            AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource)
            throws AuthenticationException {
        UsernamePasswordAuthenticationToken upAuth = new UsernamePasswordAuthenticationToken(
                loginId, password);

        // Outside a request-bound thread the attributes are null. The instanceof check is then
        // false, and the marker details are used.
        RequestAttributes attributes = RequestContextHolder
                .getRequestAttributes();

        ServiceAuthenticationDetails details = null;
        if (attributes instanceof ServletRequestAttributes) {
            details = authenticationDetailsSource
                    .buildDetails(((ServletRequestAttributes) attributes)
                            .getRequest());
        } else {
            details = DEFAULT_DETAILS;
        }

        upAuth.setDetails(details);
        Authentication auth = authenticationManager.authenticate(upAuth);

        // If the result still carries the marker, its details are cleared so callers do not see
        // the placeholder. Only AbstractAuthenticationToken exposes setDetails, so other result
        // types are left as they are.
        if (auth instanceof AbstractAuthenticationToken) {
            if (DEFAULT_DETAILS.equals(auth.getDetails())) {
                ((AbstractAuthenticationToken) auth).setDetails(null);
            }
        }
        // The new context is returned to the caller and is not installed in SecurityContextHolder.
        SecurityContext sc = new SecurityContextImpl();
        sc.setAuthentication(auth);
        return sc;
    }

    /**
     * This creates a new SecurityContext based on the provided loginId and
     * password. This SecurityContext may or may not be lazy based on the
     * lazy argument.
     * 
     * @param loginId
     *            the login id
     * @param password
     *            the password
     * @param lazy
     *            true to create a lazy security context
     * @return the security context generated using the provided information
     * 
     * @see #newAuthenticatedSecurityContext(String, String, AuthenticationManager,
     *      AuthenticationDetailsSource)
     */
    public SecurityContext newSecurityContext(String loginId, String password,
            boolean lazy) {
        // A null login id or password fails here with IllegalArgumentException, before any branch
        // is taken.
        Assert.notNull(loginId, "loginId is required.");
        Assert.notNull(password, "password is required.");
        if (lazy) {
            // The lazy context receives the password and manager but not the authentication
            // details source.
            return new LazySpringSecurityContext(loginId, password,
                    authenticationManager, this.intervalCheck);
        }

        return newAuthenticatedSecurityContext(loginId, password,
                authenticationManager, authenticationDetailsSource);
    }
}
