/*
 * Wraps another TicketGrantingTicket and forwards every call to it, setting this ticket apart from
 * other TGTs by its type alone. isExpired follows getGrantingTicket up to the root ticket and
 * reports that root's state. For one fixed marker service id, grantServiceTicket also grants the
 * same ticket id on the root before granting on the wrapped ticket. With debug on, expire and
 * grantServiceTicket log details read by reflection from private fields of CAS classes; failures
 * there are caught so the real call still runs.
 */
package com.ralnoro.svcs.security.authentication.ticket.registry;

import com.ralnoro.svcs.security.authentication.web.support.LogoutAwareWebApplicationService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jasig.cas.authentication.Authentication;
import org.jasig.cas.authentication.principal.AbstractWebApplicationService;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.ticket.ExpirationPolicy;
import org.jasig.cas.ticket.ServiceTicket;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.TicketGrantingTicketImpl;
import org.springframework.util.ReflectionUtils;

/**
 * Simple marker class we can use to distinguish between the TGTs that act as
 * the Proxy-Granting Ticket and all other TGTs.
 *
 * We use the identifier http://tgt.keepali.ve to identify that this service
 * ticket request is for a TGT that is attempting to keep itself alive.
 *
 */
public class ProxyGrantingTicket implements TicketGrantingTicket {
    private static final Logger LOG = Logger.getLogger(ProxyGrantingTicket.class);
    /**
     * The ticket types are Serializable, and the wrapped ticket in the field below is written out
     * with this object.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the constructor and must be non-null, since each method dereferences it.
     */
    TicketGrantingTicket ticket;

    public ProxyGrantingTicket(TicketGrantingTicket ticket) {
        this.ticket = ticket;
    }

    @Override
    public void expire() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Told to expire " + getId() + " with services: ");

            Map<String, Service> services = null;
            try {
                // The private services map of TicketGrantingTicketImpl is read only for this log;
                // for any other wrapped type getField throws, the catch logs it and no services
                // are listed.
                final Field servicesField = ReflectionUtils.findField(
                        TicketGrantingTicketImpl.class, "services");
                if (null != servicesField) {
                    ReflectionUtils.makeAccessible(servicesField);
                    services = (Map<String, Service>) ReflectionUtils.getField(
                            servicesField, this.ticket);
                }
            } catch (Throwable t) {
                LOG.debug("Exception getting services via reflection");
            }
            if (null != services) {
                for (Map.Entry<String, Service> service : services.entrySet()) {
                    LOG.debug("\t" + service.getKey() + " = " + service.getValue());
                }
            }
        }
        // Expires the wrapped ticket itself; unlike isExpired, the root is not involved.
        this.ticket.expire();
    }

    @Override
    public Authentication getAuthentication() {
        return this.ticket.getAuthentication();
    }

    @Override
    public List<Authentication> getChainedAuthentications() {
        return this.ticket.getChainedAuthentications();
    }

    @Override
    public int getCountOfUses() {
        return this.ticket.getCountOfUses();
    }

    @Override
    public long getCreationTime() {
        return this.ticket.getCreationTime();
    }

    @Override
    public TicketGrantingTicket getGrantingTicket() {
        return this.ticket.getGrantingTicket();
    }

    @Override
    public String getId() {
        return this.ticket.getId();
    }

    @Override
    public ServiceTicket grantServiceTicket(final String id,
            final Service service,
            final ExpirationPolicy expirationPolicy,
            final boolean credentialsProvided) {
        if (LOG.isDebugEnabled()) {
            String originalUrl = null;
            try {
                // Checked before AbstractWebApplicationService so that for this type the logoutUrl
                // field is reported instead of originalUrl.
                if (service instanceof LogoutAwareWebApplicationService) {
                    final Field logoutUrlField = ReflectionUtils
                            .findField(
                                    LogoutAwareWebApplicationService.class,
                                    "logoutUrl");
                    if (null != logoutUrlField) {
                        ReflectionUtils.makeAccessible(logoutUrlField);
                        originalUrl = (String) ReflectionUtils.getField(logoutUrlField,
                                service);
                    }
                } else if (service instanceof AbstractWebApplicationService) {
                    final Field urlField = ReflectionUtils.findField(
                            AbstractWebApplicationService.class, "originalUrl");
                    if (null != urlField) {
                        ReflectionUtils.makeAccessible(urlField);
                        originalUrl = (String) ReflectionUtils.getField(urlField, service);
                    }
                }
            } catch (Throwable t) {
                LOG.debug("Exception reflecting", t);
            }

            LOG.debug("For TGT " + this.ticket.getId()
                    + " granting ticket for " + id + " and service with id "
                    + service.getId() + " and original url " + originalUrl);
        }
        // For the marker id the root also gets the grant: for wrapped ticket, parent TGT, root
        // TGT, two getGrantingTicket steps reach the root. If the wrapped ticket is itself root,
        // it is granted twice with the same id. The value returned is always the wrapped ticket's
        // result.
        if ("http://tgt.keepali.ve".equals(service.getId())) {
            TicketGrantingTicket t = this.ticket;
            while (!t.isRoot()) {
                t = t.getGrantingTicket();
            }
            t.grantServiceTicket(id, service, expirationPolicy, credentialsProvided);
        }
        return this.ticket.grantServiceTicket(id, service, expirationPolicy,
                credentialsProvided);
    }

    @Override
    public boolean isExpired() {
        // Expiry is decided by the root alone: a wrapped ticket whose own state is expired still
        // reads as live while its root is live, and every wrapper under an expired root reads as
        // expired.
        TicketGrantingTicket t = this.ticket;
        while (!t.isRoot()) {
            t = t.getGrantingTicket();
        }
        return t.isExpired();
    }

    @Override
    public boolean isRoot() {
        // Reports the wrapped ticket's own position, not the root's.
        return this.ticket.isRoot();
    }

}
