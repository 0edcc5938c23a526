/*
 * Exercises GemFireTicketRegistry on three new LOCAL regions of the autowired cache, one each for
 * ticket-granting tickets, service tickets and ticket relationships. Region names carry a random
 * UUID, so separate tests and separate calls never see each other's entries. tgRegion and stRegion
 * always point at the regions from the latest registry call, so tests can inspect the stored
 * values directly. Tickets use a never-expiring policy, and service tickets are all granted for
 * one fixed service. Tests cover add, get and delete, what serialization leaves in the regions,
 * and how child ticket-granting tickets are expired or deleted.
 */
package com.ralnoro.svcs.security.authentication.ticket.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.RegionShortcut;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.jasig.cas.authentication.ImmutableAuthentication;
import org.jasig.cas.authentication.principal.SimplePrincipal;
import org.jasig.cas.authentication.principal.SimpleWebApplicationServiceImpl;
import org.jasig.cas.ticket.ServiceTicket;
import org.jasig.cas.ticket.Ticket;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.TicketGrantingTicketImpl;
import org.jasig.cas.ticket.support.NeverExpiresExpirationPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The registry on fresh regions of the web application's GemFire cache.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
public class GemFireTicketRegistryTest {

    /**
     * With a never-expiring policy, a ticket only counts as expired when code expires it
     * explicitly.
     */
    private static final NeverExpiresExpirationPolicy NEVER = new NeverExpiresExpirationPolicy();

    @Autowired
    private Cache cache;
    private Region<Object, Object> tgRegion;
    private Region<Object, Object> stRegion;

    /**
     * Each call replaces tgRegion and stRegion, so later reads of these fields refer to the newest
     * registry.
     */
    private GemFireTicketRegistry registry(boolean serialize) throws Exception {
        String name = UUID.randomUUID().toString();
        tgRegion = cache.createRegionFactory(RegionShortcut.LOCAL).create("tgt-" + name);
        stRegion = cache.createRegionFactory(RegionShortcut.LOCAL).create("st-" + name);
        GemFireTicketRegistry registry = new GemFireTicketRegistry();
        registry.setTgRegion(tgRegion);
        registry.setStRegion(stRegion);
        registry.setTicketRelationshipRegion(cache.<String, Set<String>>createRegionFactory(RegionShortcut.LOCAL).create("rel-" + name));
        registry.setSerializeTickets(serialize);
        // Called by hand after the setters, in place of the Spring container.
        registry.afterPropertiesSet();
        return registry;
    }

    private static TicketGrantingTicketImpl tgt(String id, TicketGrantingTicketImpl parent) {
        return new TicketGrantingTicketImpl(id, parent, new ImmutableAuthentication(new SimplePrincipal("joe")), NEVER);
    }

    private static ServiceTicket grant(TicketGrantingTicket tgt, String id) {
        return tgt.grantServiceTicket(id, new SimpleWebApplicationServiceImpl("http://localhost/app"), NEVER, false);
    }

    private static Set<String> ids(Iterable<Ticket> tickets) {
        Set<String> ids = new HashSet<String>();
        for (Ticket ticket : tickets) {
            ids.add(ticket.getId());
        }
        return ids;
    }

    @Test
    public void getUpdateThroughTheCallbackListAndDelete() throws Exception {
        GemFireTicketRegistry registry = registry(true);
        registry.addTicket(tgt("TGT-1", null));
        TicketGrantingTicket held = (TicketGrantingTicket) registry.getTicket("TGT-1");
        assertEquals("TGT-1", held.getId());
        // held is a deserialized copy, yet after the service ticket is added, getTicket reports
        // one use on TGT-1. The registry must therefore store the granting ticket's updated state
        // along with the service ticket.
        registry.addTicket(grant(held, "ST-1"));
        assertEquals(1, registry.getTicket("TGT-1").getCountOfUses());
        assertEquals(new HashSet<String>(Arrays.asList("TGT-1", "ST-1")), ids(registry.getTickets()));
        // The first delete returns true and a repeat delete of the same id returns false.
        assertTrue(registry.deleteTicket("ST-1"));
        assertFalse(registry.deleteTicket("ST-1"));
        assertNull(registry.getTicket("ST-1"));
        // A null id returns null rather than throwing.
        assertNull(registry.getTicket(null));
    }

    @Test
    public void serializationDecidesWhatTheRegionsHold() throws Exception {
        TicketGrantingTicketImpl ticket = tgt("TGT-1", null);
        registry(true).addTicket(ticket);
        // With serialization on, the region holds a byte array instead of the ticket.
        assertTrue(tgRegion.get("TGT-1") instanceof byte[]);
        GemFireTicketRegistry plain = registry(false);
        plain.addTicket(ticket);
        // After the second registry call, tgRegion is the new registry's region, which holds the
        // very ticket instance when serialization is off.
        assertSame(ticket, tgRegion.get("TGT-1"));
        assertEquals(ticket, plain.getTicket("TGT-1"));
    }

    /** TGT-P with a child TGT-C, which has a child TGT-G; and ST-1 granted by TGT-P. */
    private GemFireTicketRegistry family() throws Exception {
        GemFireTicketRegistry registry = registry(true);
        TicketGrantingTicketImpl parent = tgt("TGT-P", null);
        TicketGrantingTicketImpl child = tgt("TGT-C", parent);
        registry.addTicket(parent);
        registry.addTicket(child);
        // The service ticket is granted from the in-memory parent, after the parent and child were
        // added.
        registry.addTicket(grant(parent, "ST-1"));
        registry.addTicket(tgt("TGT-G", child));
        return registry;
    }

    @Test
    public void expireChildTicketsExpiresDescendantTicketGrantingTickets() throws Exception {
        GemFireTicketRegistry registry = family();
        // Only descendants expire: the given TGT stays live while its child and grandchild expire.
        registry.expireChildTickets("TGT-P");
        assertFalse(registry.getTicket("TGT-P").isExpired());
        assertTrue(registry.getTicket("TGT-C").isExpired());
        assertTrue(registry.getTicket("TGT-G").isExpired());
    }

    @Test
    public void deleteChildTicketsRemovesDescendantTicketGrantingTicketsOnly() throws Exception {
        GemFireTicketRegistry registry = family();
        // Descendant ticket-granting tickets are removed, but the parent and the service ticket it
        // granted remain.
        registry.deleteChildTickets("TGT-P");
        assertNotNull(registry.getTicket("TGT-P"));
        assertNotNull(registry.getTicket("ST-1"));
        assertNull(registry.getTicket("TGT-C"));
        assertNull(registry.getTicket("TGT-G"));
    }
}
