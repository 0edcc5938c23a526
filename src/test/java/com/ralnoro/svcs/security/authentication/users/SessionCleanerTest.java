/*
 * Checks SessionCleaner over an in-memory DefaultTicketRegistry and MemoryUserTicketDao. setUp
 * registers one live ticket-granting ticket and saves two DAO rows for the same user, one naming a
 * ticket that is not in the registry. With default settings, cleaning must drop only the row whose
 * ticket is missing. With cleanup disabled through configuration, both rows must remain.
 */
package com.ralnoro.svcs.security.authentication.users;

import static org.junit.Assert.assertEquals;

import com.ralnoro.stubs.config.PropertiesConfigurationService;

import java.util.Arrays;
import java.util.HashSet;

import org.jasig.cas.authentication.ImmutableAuthentication;
import org.jasig.cas.authentication.principal.SimplePrincipal;
import org.jasig.cas.ticket.TicketGrantingTicketImpl;
import org.jasig.cas.ticket.registry.DefaultTicketRegistry;
import org.jasig.cas.ticket.support.NeverExpiresExpirationPolicy;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;

public class SessionCleanerTest {

    private final DefaultTicketRegistry registry = new DefaultTicketRegistry();
    private final MemoryUserTicketDao dao = new MemoryUserTicketDao();
    private final SessionCleaner cleaner = new SessionCleaner(registry, dao);

    @Before
    public void setUp() {
        registry.addTicket(new TicketGrantingTicketImpl("TGT-live", new ImmutableAuthentication(new SimplePrincipal("joe")),
            new NeverExpiresExpirationPolicy()));
        dao.saveUser("joe", "TGT-live", 1L, "joe");
        // TGT-gone is saved in the DAO but never added to the registry, which makes it the row
        // that cleaning should remove.
        dao.saveUser("joe", "TGT-gone", 2L, "joe");
    }

    @Test
    public void removesOnlyTheRowsWhoseTicketsAreGone() {
        cleaner.cleanupExpiredSessions();
        assertEquals(Arrays.asList("TGT-live"), dao.getTicketsForUser("joe"));
    }

    @Test
    public void keepsEveryRowWhenCleaningIsDisabled() throws Exception {
        PropertiesConfigurationService settings = new PropertiesConfigurationService();
        settings.setLocation(new ByteArrayResource(
            "Logon\\ Manager\\ 9.4/sas.tgt.expiration.cleanup.enabled=false\n".getBytes()));
        cleaner.setConfigurationService(settings);
        cleaner.cleanupExpiredSessions();
        // Compared as sets because this test does not check the order of the tickets.
        assertEquals(new HashSet<String>(Arrays.asList("TGT-live", "TGT-gone")), new HashSet<String>(dao.getTicketsForUser("joe")));
    }
}
