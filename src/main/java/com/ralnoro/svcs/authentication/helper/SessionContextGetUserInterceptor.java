package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContextInterface;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.aop.ProxyMethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.NameMatchMethodPointcutAdvisor;
import org.springframework.util.ConcurrentReferenceHashMap;

/**
 * Interceptor to return a wrapped {@link UserContextInterface} which returns a
 * wrapped session context to the caller.
 * 
 */
public class SessionContextGetUserInterceptor implements MethodInterceptor {

    /**
     * Logger instance.
     */
    private static final Logger LOGGER = Logger
            .getLogger(SessionContextGetUserInterceptor.class);

    /**
     * Cache of wrapped (proxied) user context to their wrappers.
     */
    private ConcurrentMap<Object, Object> _userProxyMap = new ConcurrentReferenceHashMap<Object, Object>();

    /**
     * List of methods on the user context which must be wrapped.
     */
    private String[] _proxiedUserContextGetSessionMethods;

    /**
     * Sets the list of methods on the user context which will be wrapped if
     * successfully intercepted.
     * 
     * @param methodNames
     *            name of the methods on the user context to wrap
     */
    public void setProxiedUserContextGetSessionMethodNames(String[] methodNames) {
        _proxiedUserContextGetSessionMethods = methodNames;
    }

    /**
     * {@inheritDoc}
     */
    public Object invoke(MethodInvocation mi) throws Throwable {

        // Fails on every call until the method names are set, because the name-matching advisor
        // built below needs them.
        if (_proxiedUserContextGetSessionMethods == null) {
            throw new IllegalStateException(
                    "proxiedUserContextGetSessionMethodNames not set");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Procesing intercepted method " + mi.toString());
        }

        // The target runs before any checks, so the real result is still returned unchanged when
        // the call did not come through a Spring proxy.
        Object retVal = mi.proceed();

        // Early check for potential proxies
        if (!(mi instanceof ProxyMethodInvocation)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER
                        .debug("Interceptor was not invoked from a Spring proxy.");
            }
            return retVal;
        }

        // A null result, such as no user on the session, is returned as is.
        if (retVal == null) {
            return null;
        }

        // The cache is keyed by the returned user context and holds its entries softly, so the
        // garbage collector can clear them. Repeated calls returning the same user context get the
        // same proxy while its entry lasts, and each distinct user context adds an entry.
        Object userProxy = _userProxyMap.get(retVal);

        if (userProxy == null) {
            if (LOGGER.isDebugEnabled()) {
                List<String> nameLst = Arrays
                        .asList(_proxiedUserContextGetSessionMethods);
                LOGGER
                        .debug("Wrapping user context in a proxy with special behavior for method(s): "
                                + nameLst);
            }

            // We add an interceptor which will handle wrapping the
            // session context for the methods listed above.
            Object sessionProxy = ((ProxyMethodInvocation) mi).getProxy();
            // The proxy this call came through and the raw target are both handed to the
            // user-level interceptor, so the wrapped user context can work with either.
            Object session = mi.getThis();
            UserContextGetSessionInterceptor userAdvice = new UserContextGetSessionInterceptor(
                    sessionProxy, session);
            NameMatchMethodPointcutAdvisor userAdvisor = new NameMatchMethodPointcutAdvisor(
                    userAdvice);
            // Only methods whose names match get the extra advice. All other calls on the wrapper
            // go straight to the user context.
            userAdvisor.setMappedNames(_proxiedUserContextGetSessionMethods);

            ProxyFactory userProxyFactory = new ProxyFactory(retVal);
            // The wrapper exposes only UserContextInterface, so callers cannot cast it to the
            // concrete user context class.
            Class<?>[] proxyIfaceArr = { UserContextInterface.class };
            userProxyFactory.setInterfaces(proxyIfaceArr);
            userProxyFactory.addAdvisor(userAdvisor);
            // Freezing stops advisors from being added or removed once the proxy is built.
            userProxyFactory.setFrozen(true);

            userProxy = userProxyFactory.getProxy();

            // Two threads can each build a proxy for the same user context. putIfAbsent keeps
            // whichever was stored first, and the other is discarded, so all callers share one
            // wrapper.
            Object existingUserProxy = _userProxyMap.putIfAbsent(retVal,
                    userProxy);
            if (existingUserProxy != null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("A proxy for this user context already exists.");
                }
                userProxy = existingUserProxy;
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Substituting proxy for user context: "
                    + System.identityHashCode(userProxy));
        }
        return userProxy;
    }

}
