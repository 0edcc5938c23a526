/*
 * Checks which usernames OmrPrincipalResolver.supports accepts. Only one containing a principal=
 * part is supported; a bare name, a Domain= part alone and a null username are refused without
 * throwing.
 */
package com.ralnoro.svcs.security.authentication.web.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;
import org.junit.Test;

public class OmrPrincipalResolverTest {

    private static boolean supports(String username) {
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
        credentials.setUsername(username);
        return new OmrPrincipalResolver().supports(credentials);
    }

    @Test
    public void supportsOnlyUsernamesCarryingAPrincipal() {
        assertTrue(supports("principal=joe;Domain=myorg"));
        assertFalse(supports("joe"));
        assertFalse(supports("Domain=myorg"));
        assertFalse(supports(null));
    }
}
