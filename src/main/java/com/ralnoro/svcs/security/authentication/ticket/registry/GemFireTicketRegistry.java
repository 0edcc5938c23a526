/*
 * Keeps CAS tickets in GemFire regions: ids starting with "TGT" in one, ids starting with "ST" in
 * another, and a third that maps each parent TGT id to the ids of tickets it granted. getRegion
 * picks the store by id prefix for add, update, get and delete. With serializeTickets on, the
 * default, entries are Java-serialized byte arrays, otherwise the ticket objects, and
 * deserializeTicket turns either back into a Ticket. addTicket records each child under its
 * parent, and expireChildTickets and deleteChildTickets walk those links recursively.
 * afterPropertiesSet must run before use so missing ticket regions fail at startup.
 */
package com.ralnoro.svcs.security.authentication.ticket.registry;

import com.gemstone.gemfire.cache.Region;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jasig.cas.ticket.Ticket;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.AbstractDistributedTicketRegistry;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

/**
 * Implementation of the TicketRegistry interface that stores TGTs and STs in
 * Gemfire regions.
 */
public class GemFireTicketRegistry extends
        AbstractDistributedTicketRegistry implements InitializingBean {
    private static final Logger logger = Logger
            .getLogger(GemFireTicketRegistry.class);
    /**
     * Keyed by ticket id; values are byte arrays or Ticket objects depending on serializeTickets.
     */
    private Region<Object, Object> tgRegion = null;
    private Region<Object, Object> stRegion = null;
    /**
     * Parent TGT id to the ids of the tickets granted from it; written only in addTicket and read
     * by the expire and delete walks.
     */
    private Region<String, Set<String>> ticketRelationshipRegion = null;

    /**
     * Must match how existing entries were written: reads cast stored values to byte[] when true
     * and to Ticket when false, so changing it over populated regions makes reads fail with
     * ClassCastException.
     */
    private boolean serializeTickets = true;

    public void setSerializeTickets(boolean serializeTickets) {
        this.serializeTickets = serializeTickets;
    }

    public boolean getSerializeTickets() {
        return this.serializeTickets;
    }

    public void setTgRegion(Region<Object, Object> tgRegion) {
        this.tgRegion = tgRegion;
    }

    public void setStRegion(Region<Object, Object> stRegion) {
        this.stRegion = stRegion;
    }

    public void setTicketRelationshipRegion(
            Region<String, Set<String>> ticketRelationshipRegion) {
        this.ticketRelationshipRegion = ticketRelationshipRegion;
    }

    @Override
    public void addTicket(final Ticket ticket) {
        boolean debug = logger.isDebugEnabled();
        String ticketId = ticket.getId();

        if (debug) {
            logger.debug("Adding ticket [" + ticketId + "] to registry.");
        }
        if (this.serializeTickets) {
            final byte[] bytes = serializeTicket(ticket);
            if (debug) {
                logger.debug("addTicket: Serial Ticket " + ticket
                        + "\n   has parent " + ticket.getGrantingTicket()
                        + "\n   is Class " + ticket.getClass()
                        + "\n   and has ClassLoader "
                        + ticket.getClass().getClassLoader());
            }
            // put overwrites any entry already held under this id.
            getRegion(ticketId).put(ticketId, bytes);
        } else {
            if (debug) {
                logger.debug("addTicket: Ticket " + ticket + "\n   has parent "
                        + ticket.getGrantingTicket() + "\n   is Class "
                        + ticket.getClass() + "\n   and has ClassLoader "
                        + ticket.getClass().getClassLoader());
            }
            getRegion(ticketId).put(ticketId, ticket);
        }

        // add the ticket to ticket relationship region
        TicketGrantingTicket parentTicket = ticket.getGrantingTicket();
        // A ticket with no granting ticket, such as a root TGT, gets no relationship entry.
        if (null != parentTicket) {
            // The lock makes the read, add and write-back one step for threads using this registry
            // instance; putIfAbsent then covers an entry stored meanwhile by another writer.
            synchronized (this.ticketRelationshipRegion) {
                Set<String> childTicketIds = this.ticketRelationshipRegion
                        .get(parentTicket.getId());
                if (logger.isDebugEnabled())
                    logger.debug("For parent ticket " + parentTicket.getId()
                            + " found child tickets " + toString(childTicketIds));
                if (null == childTicketIds) {
                    if (logger.isDebugEnabled())
                        logger.debug("Constructing new set for parent "
                                + parentTicket.getId());

                    childTicketIds = Collections
                            .newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                }
                // add the ticket id and put it back in
                childTicketIds.add(ticketId);
                // Example: parent TGT-1 maps to {ST-1} and ST-2 is added; the fetched set becomes
                // {ST-1, ST-2}, putIfAbsent finds the entry and returns it, the sets are merged
                // and the result put back so the stored entry holds ST-2. For a parent without an
                // entry, putIfAbsent stores the new set and returns null.
                final Set<String> extantIds = this.ticketRelationshipRegion
                        .putIfAbsent(parentTicket.getId(), childTicketIds);
                if (null != extantIds) {
                    if (logger.isDebugEnabled())
                        logger.debug("For parent ticket "
                                + parentTicket.getId()
                                + " there were already child tickets: "
                                + toString(extantIds));
                    extantIds.addAll(childTicketIds);
                    this.ticketRelationshipRegion.put(parentTicket.getId(),
                            extantIds);
                }
            }
        }
    }

    /**
     * Called back by the base class when a proxied ticket changes; replace writes only when an
     * entry for the id exists, so a ticket deleted meanwhile is not brought back.
     */
    protected void updateTicket(final Ticket ticket) {
        boolean debug = logger.isDebugEnabled();
        String ticketId = ticket.getId();

        if (debug) {
            logger.debug("Updating ticket [" + ticketId + "] in registry.");
        }
        if (this.serializeTickets) {
            final byte[] bytes = serializeTicket(ticket);

            if (debug) {
                logger.debug("updateTicket: Serial Ticket " + ticket
                        + "\n   is Class " + ticket.getClass()
                        + "\n   and has ClassLoader "
                        + ticket.getClass().getClassLoader());
            }
            getRegion(ticketId).replace(ticketId, bytes);
        } else {
            if (debug) {
                logger.debug("updateTicket: Ticket " + ticket + "\n   is Class "
                        + ticket.getClass() + "\n   and has ClassLoader "
                        + ticket.getClass().getClassLoader());
            }
            getRegion(ticketId).replace(ticketId, ticket);
        }
    }

    @Override
    public Ticket getTicket(final String ticketId) {
        boolean debug = logger.isDebugEnabled();

        // A null id, or one with neither prefix, returns null instead of failing in getRegion.
        if (null == ticketId || null == getRegion(ticketId)) {
            return null;
        }
        if (debug) {
            logger.debug("Retrieving ticket [" + ticketId + "] from registry.");
        }

        Ticket ticket;

        if (this.serializeTickets) {
            // The read must mirror the write: with serialization on, the stored value is a byte
            // array.
            final byte[] bytes = (byte[]) (getRegion(ticketId).get(ticketId));

            if (null == bytes) {
                return null;
            }
            // deserializeTicket logs and returns null when the bytes cannot be read.
            ticket = deserializeTicket(bytes);
            if (debug) {
                logger.debug("getTicket: Serial Object " + ticket
                        + "\n   is Class " + ticket.getClass()
                        + "\n   and has ClassLoader "
                        + ticket.getClass().getClassLoader());
            }
        } else {
            Object t = getRegion(ticketId).get(ticketId);
            if (null == t) {
                return null;
            }
            if (debug) {
                logger.debug("getTicket: Object " + t + "\n   is Class "
                        + t.getClass() + "\n   and has ClassLoader "
                        + t.getClass().getClassLoader());
            }
            ticket = (Ticket) t;
        }

        if (debug && null != ticket) {
            logger.debug("Ticket [" + ticket.getId() + "] found in registry.");
        }

        // Because needsCallback returns true, the base class wraps the ticket so that later
        // changes made through it are written back via updateTicket.
        return getProxiedTicketInstance(ticket);
    }

    @Override
    public boolean deleteTicket(final String ticketId) {
        boolean debug = logger.isDebugEnabled();
        if (null == ticketId) {
            return false;
        }

        if (debug) {
            logger.debug("Removing ticket [" + ticketId + "] from registry.");
        }

        // Only the ticket's own region is changed; child links in the relationship region are
        // cleaned only through deleteChildTickets or deleteTicketRelationships.
        final Object ticket = getRegion(ticketId).remove(ticketId);

        if (null == ticket) {
            if (debug) {
                logger.debug("   No ticket found or deleted with id == "
                        + ticketId);
            }
            return false;
        }
        return true;
    }

    @Override
    public Collection<Ticket> getTickets() {
        boolean debug = logger.isDebugEnabled();
        // The literals "TGT" and "ST" serve only to select the two ticket regions by prefix.
        final Collection<Object> tgt_tickets = getRegion("TGT").values();
        final Collection<Object> st_tickets = getRegion("ST").values();
        int ticketSize = tgt_tickets.size() + st_tickets.size();

        // Sized for every entry; entries that fail to deserialize are skipped, so the list can end
        // up shorter than ticketSize.
        final List<Ticket> ticketList = new ArrayList<Ticket>(ticketSize);
        if (debug && ticketSize > 0) {
            logger.debug("getTickets: (" + ticketSize + ")");
        }
        int ticketCount = 0;
        for (Object t : tgt_tickets) {
            final Ticket ticket = deserializeTicket(t);
            if (null != ticket) {
                if (debug) {
                    logger.debug("(" + ++ticketCount + " of " + ticketSize
                            + ")\n\n  Object " + ticket + "\n   is Class "
                            + ticket.getClass() + "\n   and has ClassLoader "
                            + ticket.getClass().getClassLoader());
                }
                ticketList.add(ticket);
            }
        }
        for (Object t : st_tickets) {
            final Ticket ticket = deserializeTicket(t);
            if (null != ticket) {
                if (debug) {
                    logger.debug("(" + ++ticketCount + " of " + ticketSize
                            + ")\n\n  Object " + ticket + "\n   is Class "
                            + ticket.getClass() + "\n   and has ClassLoader "
                            + ticket.getClass().getClassLoader());
                }
                ticketList.add(ticket);
            }
        }

        // These tickets come straight from deserializeTicket and are not proxied, so changes to
        // them are not written back; callers cannot modify the returned view.
        return Collections.unmodifiableCollection(ticketList);
    }

    /**
     * Formats ids as, for example, [ST-1,ST-2] for debug logs; Spring's helper returns an empty
     * string for a null collection, so null prints as [].
     */
    private static String toString(final Collection<? extends String> coll) {
        StringBuilder sb = new StringBuilder("[");
        sb.append(StringUtils.collectionToCommaDelimitedString(coll));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Only granting tickets are walked: a non-TGT id returns at once and service-ticket children
     * are skipped. Each child TGT has its own children expired before itself, so the chain TGT-1,
     * TGT-2, TGT-3 expires TGT-3 then TGT-2, leaving TGT-1 to the caller. Children not found are
     * skipped, and relationship entries stay in place. ticketId must be non-null.
     */
    public void expireChildTickets(final String ticketId) {
        if (logger.isDebugEnabled()) {
            logger.debug("Attempting to expire child tickets for " + ticketId);
        }
        // only TGTs are handled here
        if (!ticketId.startsWith("TGT"))
            return;

        // otherwise drop into a recursive loop with all the child tickets.
        final Set<String> childTicketIds = this.ticketRelationshipRegion
                .get(ticketId);
        if (null != childTicketIds) {
            if (logger.isDebugEnabled())
                logger.debug("For parent ticket " + ticketId
                        + " got child tickets " + toString(childTicketIds));

            // expire all the TGTs under this entry
            for (String id : childTicketIds) {
                if (!id.startsWith("TGT"))
                    continue;
                // getTicket returns the proxied instance, so expire on it goes back to the region
                // through updateTicket.
                TicketGrantingTicket childTgt = (TicketGrantingTicket) getTicket(id);
                if (null != childTgt) {
                    expireChildTickets(id);
                    childTgt.expire();
                }
            }
        }
    }

    // Recursively expire and delete child tickets from the regions and remove
    // the ticket relationship for the parent id.
    public void deleteChildTickets(final String ticketId) {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting child tickets for " + ticketId);
        }
        final Set<String> childTicketIds = this.ticketRelationshipRegion
                .get(ticketId);
        if (null != childTicketIds) {
            if (logger.isDebugEnabled())
                logger.debug("Child tickets for " + ticketId + " were "
                        + toString(childTicketIds));

            for (String id : childTicketIds) {
                // Children are looked up only in the TGT region, so a service-ticket child takes
                // the else branch: its relationship entry is still removed, but its ST region
                // entry is not touched here.
                Object childEntry = this.tgRegion.get(id);

                // first, expire the child and expire its child
                if (null != childEntry) {
                    // With serialization on, the expire below acts on a freshly deserialized copy;
                    // the region entry itself is removed further down.
                    TicketGrantingTicket tgt = (TicketGrantingTicket) deserializeTicket(childEntry);
                    if (null != tgt && logger.isDebugEnabled()) {
                        logger.debug("Found tgt, will expire " + tgt.getId());
                    } else if (null == tgt && logger.isDebugEnabled()) {
                        // if we can't deserialize you from whatever region you
                        // are in, we don't know you exist
                        logger.debug("Could not deserialize ticket " + id);
                    }
                    if (null != tgt && !tgt.isExpired()) {
                        tgt.expire();
                    }
                    // Recursing before deleteTicketRelationships(id) matters: the recursive call
                    // reads id's own child set, which would already be gone in the other order.
                    deleteChildTickets(id);
                } else {
                    if (logger.isDebugEnabled())
                        logger.debug("Tried to fetch " + id
                                + " from tgt region for expiration but did not get object.");
                }
                // then delete the exact ticket relationship involving this id
                deleteTicketRelationships(id);
                // then remove this ticket from its region
                if (null != childEntry) {
                    // Only child entries are removed; the ticket passed in and its own
                    // relationship entry are left to the caller.
                    this.tgRegion.remove(id);
                }
            }
        } else {
            if (logger.isDebugEnabled())
                logger.debug("No child tickets for " + ticketId);
        }
    }

    public void deleteTicketRelationships(String ticketId) {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting ticket relationships for " + ticketId);
        }
        // Removes only the set of children keyed by this id; the id's membership in its parent's
        // set is untouched.
        this.ticketRelationshipRegion.remove(ticketId);
    }

    /**
     * If writing throws IOException, the error is logged and whatever bytes were written so far
     * are returned, and addTicket or updateTicket store them.
     */
    private byte[] serializeTicket(final Ticket ticket) {
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            final ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(ticket);
        } catch (IOException e) {
            logger.error(e);
        }
        return bout.toByteArray();
    }

    /**
     * Accepts either stored form: null gives null, and any read failure is logged and also gives
     * null, which getTickets uses to skip unreadable entries.
     */
    private Ticket deserializeTicket(final Object t) {
        if (null == t) {
            return null;
        }
        final byte[] bytes;
        Ticket ticket = null;

        if (this.serializeTickets) {
            bytes = (byte[]) t;
            final ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
            try {
                final ObjectInputStream oin = new ObjectInputStream(bin);
                ticket = (Ticket) oin.readObject();
            } catch (ClassNotFoundException e) {
                logger.error(e);
            } catch (IOException e) {
                logger.error(e);
            }
        } else {
            ticket = (Ticket) t;
        }
        return ticket;
    }

    /**
     * Example: "TGT-5-abc" selects the TGT region and "ST-9-xyz" the ST region; any other prefix
     * gives null, which getTicket treats as not found.
     */
    private Region<Object, Object> getRegion(final String ticketId) {
        Region<Object, Object> result = null;

        if (ticketId.startsWith("TGT")) {
            result = this.tgRegion;
        } else if (ticketId.startsWith("ST")) {
            result = this.stRegion;
        }
        return result;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (logger.isDebugEnabled())
            logger.debug("GemfireTicketRegistry afterPropertiesSet() ...");
        // Only the TGT and ST regions are checked here.
        if (null == this.tgRegion || null == this.stRegion) {
            logger.error("GemfireTicketRegistry requires non-null "
                    + "ticket_granting_registry_region "
                    + "and non-null service_ticket_registry_region");
            throw new IllegalStateException("Gemfire region bean is null");
        }
    }

    @Override
    protected boolean needsCallback() {
        // Tells the base class to wrap tickets returned by getTicket so that changes made through
        // them reach updateTicket.
        return true;
    }
}
