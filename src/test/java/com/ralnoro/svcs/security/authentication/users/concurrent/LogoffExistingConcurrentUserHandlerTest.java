/*
 * Checks LogoffExistingConcurrentUserHandler with an in-memory registry and DAO that each hold one
 * never-expiring ticket for two users. Only the first user is on the allowed concurrent list.
 * Calling handle for each user must leave the allowed user's earlier ticket live. It must also
 * remove the other user's ticket from the registry and expire it.
 */
package com.ralnoro.svcs.security.authentication.users.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.security.authentication.users.MemoryUserTicketDao;

import java.util.Arrays;

import org.jasig.cas.authentication.ImmutableAuthentication;
import org.jasig.cas.authentication.principal.SimplePrincipal;
import org.jasig.cas.ticket.TicketGrantingTicketImpl;
import org.jasig.cas.ticket.registry.DefaultTicketRegistry;
import org.jasig.cas.ticket.support.NeverExpiresExpirationPolicy;
import org.junit.Test;

public class LogoffExistingConcurrentUserHandlerTest {

    @Test
    public void logsOffEarlierTicketsExceptOfUsersAllowedConcurrentSessions() throws Exception {
        DefaultTicketRegistry registry = new DefaultTicketRegistry();
        MemoryUserTicketDao dao = new MemoryUserTicketDao();
        TicketGrantingTicketImpl joe = new TicketGrantingTicketImpl("TGT-joe",
            new ImmutableAuthentication(new SimplePrincipal("joe")), new NeverExpiresExpirationPolicy());
        TicketGrantingTicketImpl ann = new TicketGrantingTicketImpl("TGT-ann",
            new ImmutableAuthentication(new SimplePrincipal("ann")), new NeverExpiresExpirationPolicy());
        registry.addTicket(joe);
        registry.addTicket(ann);
        dao.saveUser("joe", "TGT-joe", 1L, "joe");
        dao.saveUser("ann", "TGT-ann", 1L, "ann");
        LogoffExistingConcurrentUserHandler handler = new LogoffExistingConcurrentUserHandler();
        handler.setUserTicketDao(dao);
        handler.setTicketRegistry(registry);
        // The list passed here names the users whose earlier sessions are kept.
        handler.setAllowedConcurrentUsers(Arrays.asList("joe"));
        handler.handle("joe");
        handler.handle("ann");
        assertFalse(registry.getTicket("TGT-joe").isExpired());
        assertNull(registry.getTicket("TGT-ann"));
        // The ticket object held by the test must itself be marked expired, not only be gone from
        // the registry.
        assertTrue(ann.isExpired());
    }
}
