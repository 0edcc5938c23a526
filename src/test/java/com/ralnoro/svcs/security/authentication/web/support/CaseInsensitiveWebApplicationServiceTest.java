/*
 * Tests CaseInsensitiveWebApplicationService.matches by wrapping one CAS
 * SimpleWebApplicationServiceImpl and comparing it with another built from the second URL. The
 * cases expect a match when scheme, host and path agree, ignoring case, query and fragment, with
 * port 80 equal to no port for http and 443 for https.
 */
package com.ralnoro.svcs.security.authentication.web.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jasig.cas.authentication.principal.SimpleWebApplicationServiceImpl;
import org.junit.Test;

public class CaseInsensitiveWebApplicationServiceTest {

    private static boolean matches(String url, String other) {
        return new CaseInsensitiveWebApplicationService(new SimpleWebApplicationServiceImpl(url))
            .matches(new SimpleWebApplicationServiceImpl(other));
    }

    @Test
    public void matchesIgnoringCaseQueryFragmentAndDefaultPorts() {
        assertTrue(matches("http://Host/App?a=1", "HTTP://host/app?b=2#top"));
        assertTrue(matches("http://host:80/app", "http://host/app"));
        assertTrue(matches("https://host/app", "https://host:443/app"));
    }

    @Test
    public void otherPathPortOrSchemeDoesNotMatch() {
        assertFalse(matches("http://host/app", "http://host/app2"));
        assertFalse(matches("http://host:8080/app", "http://host/app"));
        // Port 443 counts as the default only for https, so an explicit 443 on http does not match
        // https.
        assertFalse(matches("http://host:443/app", "https://host/app"));
        assertFalse(matches("http://other:80/x", "http://host/app"));
        assertFalse(matches("https://host/app", "https://other:443/app"));
    }
}
