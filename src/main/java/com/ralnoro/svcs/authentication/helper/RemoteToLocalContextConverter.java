package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Converts a remote security context into a local security context.
 * 
 * <p>
 * WARNING: The security context returned by this converter represents a
 * <strong>different</strong> user than the one represented by the input
 * context. Implementation of the factory that returns the same user will be
 * required for proper operation.
 * 
 */
public class RemoteToLocalContextConverter implements
        RemoteToLocalContextConverterInterface {

    private static final Logger logger = Logger
            .getLogger(RemoteToLocalContextConverter.class);

    UserSessionFactory userSessionFactory;

    @Autowired
    public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
        this.userSessionFactory = userSessionFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SecurityContext convert(SecurityContext context) {
        // The argument is never read. The result depends only on the injected factory's
        // no-argument getLocalSession, so every call yields a context for the factory's local
        // session, not the caller's.
        try {
            SessionContextInterface sessionContext = userSessionFactory
                    .getLocalSession();
            return SecurityContextFactory.newSecurityContext(sessionContext);
        } catch (Exception e) {
            // Any failure, including a factory that was never injected, is logged and turned into
            // a null return, so callers must check for null.
            logger.error(
                    "Failed to generate local security context due to exception.",
                    e);
            return null;
        }

    }

}
