/*
 * Tests LogoutAwareWebApplicationService.logOutOfService, where true means the logout was skipped.
 * The helper passes the id both to the wrapped service and as the second constructor argument,
 * with null as the third.
 */
package com.ralnoro.svcs.security.authentication.web.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jasig.cas.authentication.principal.SimpleWebApplicationServiceImpl;
import org.junit.Test;

/**
 * Without an HTTP client a logout request that is really sent fails, so true tells one that is
 * skipped.
 */
public class LogoutAwareWebApplicationServiceTest {

    private static LogoutAwareWebApplicationService service(String id) {
        return new LogoutAwareWebApplicationService(new SimpleWebApplicationServiceImpl(id), id, null);
    }

    @Test
    public void placeholderServicesAreSkipped() {
        // Each of these ids, including one written in mixed case, must be skipped on the first
        // call.
        for (String id : new String[] {"http://tgt.keepali.ve", "http://www.LazySecurityContext.com", "http://tgt.keepalive",
            "http://com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory"}) {
            assertTrue(id, service(id).logOutOfService("ST-1"));
        }
    }

    @Test
    public void aServiceIsLoggedOutOnce() {
        LogoutAwareWebApplicationService service = service("http://localhost/app");
        // The first call tries a real logout, which returns false here. The second returns true
        // because the service was already logged out.
        assertFalse(service.logOutOfService("ST-1"));
        assertTrue(service.logOutOfService("ST-1"));
    }
}
