/*
 * Wraps another CentralAuthenticationService and forwards every call to it, returning its results
 * unchanged. Sign-in through createTicketGrantingTicket reads the new TGT back from the injected
 * registry by id. It then lets the concurrent-user handler accept or deny the user and records the
 * sign-in through the DAO. The two service-ticket calls and the delegation call only add debug
 * logs of the ids involved. The wrapped service must be set before any call, and the registry
 * should hold the tickets it creates, since the new TGT is looked up there.
 */
package com.ralnoro.svcs.security.authentication.service;

import com.ralnoro.svcs.security.authentication.users.UserTicketDao;
import com.ralnoro.svcs.security.authentication.users.concurrent.ConcurrentUserDeniedException;
import com.ralnoro.svcs.security.authentication.users.concurrent.ConcurrentUserHandler;

import org.apache.log4j.Logger;
import org.jasig.cas.CentralAuthenticationService;
import org.jasig.cas.authentication.principal.Credentials;
import org.jasig.cas.authentication.principal.Service;
import org.jasig.cas.authentication.principal.UsernamePasswordCredentials;
import org.jasig.cas.ticket.TicketException;
import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.TicketRegistry;
import org.jasig.cas.validation.Assertion;

/**
 * Passes every call to the wrapped CentralAuthenticationService. It adds debug logging, records
 * each sign-in's ticket for its user, and puts the submitted username back when a concurrent-user
 * denial is thrown.
 */
public class CentralAuthenticationServiceDecorator implements
        CentralAuthenticationService {

    private static final Logger LOG = Logger
            .getLogger(CentralAuthenticationServiceDecorator.class);

    /**
     * The delegate that does the real work; every interface method calls it.
     */
    private CentralAuthenticationService cas;
    private TicketRegistry ticketRegistry;
    /**
     * Optional; when null no sign-in is recorded and the concurrent-user check is skipped too,
     * because the handler is only reached inside the DAO check.
     */
    private UserTicketDao userTicketDao;
    private ConcurrentUserHandler concurrentUserHandler;

    public void setCentralAuthenticationService(
            CentralAuthenticationService cas) {

        this.cas = cas;
    }

    /**
     * With a user-ticket DAO set, each sign-in with a username first goes to the concurrent-user
     * handler, then is recorded: the submitted username, the new TGT, its creation time and the
     * principal it resolved to (as the person). The TGT is read from this registry.
     */
    public void setTicketRegistry(TicketRegistry ticketRegistry) {
        this.ticketRegistry = ticketRegistry;
    }

    public void setUserTicketDao(UserTicketDao userTicketDao) {
        this.userTicketDao = userTicketDao;
    }

    public void setConcurrentUserHandler(ConcurrentUserHandler concurrentUserHandler) {
        this.concurrentUserHandler = concurrentUserHandler;
    }

    @Override
    public String createTicketGrantingTicket(Credentials credentials)
            throws TicketException {

        // Only username/password credentials carry a username; for any other type both stay null,
        // so the recording step and the username restore are skipped.
        UsernamePasswordCredentials creds = null;
        String username = null;

        if (credentials instanceof UsernamePasswordCredentials) {
            creds = (UsernamePasswordCredentials) credentials;
            username = creds.getUsername();
        }
        try {
            // The wrapped service issues the TGT first, so the handler and DAO below only see
            // sign-ins it accepted; anything it throws propagates unless it is a
            // ConcurrentUserDeniedException.
            String id = this.cas.createTicketGrantingTicket(credentials);
            if (null != username && null != this.userTicketDao) {
                TicketGrantingTicket tgt = (TicketGrantingTicket) this.ticketRegistry.getTicket(id);
                if (null != this.concurrentUserHandler) {
                    // A denial thrown here jumps straight to the catch block, so saveUser is
                    // skipped and the denied sign-in is not recorded, while the TGT issued above
                    // is left as it is.
                    this.concurrentUserHandler.handle(username);
                }
                // The last argument is the principal id the authentication resolved to, stored
                // next to the username as typed, which the two need not match.
                this.userTicketDao.saveUser(username, id, tgt.getCreationTime(),
                        tgt.getAuthentication().getPrincipal().getId());
            }
            return id;
        } catch (ConcurrentUserDeniedException e) {
            // creds is non-null whenever username is, so the test only rules out the non-username
            // case.
            if (null != username && null != creds) {
                creds.setUsername(username);
            }
            throw e;
        }
    }

    @Override
    public String grantServiceTicket(String ticketGrantingTicketId,
            Service service) throws TicketException {

        String id = this.cas
                .grantServiceTicket(ticketGrantingTicketId, service);

        // The message is built only with debug logging on; service must be non-null here since its
        // id is read.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Granted service ticket " + id + " for service "
                    + service.getId() + " with TGT " + ticketGrantingTicketId);
        }
        return id;
    }

    @Override
    public String grantServiceTicket(String ticketGrantingTicketId,
            Service service, Credentials credentials) throws TicketException {

        String id = this.cas.grantServiceTicket(ticketGrantingTicketId,
                service, credentials);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Granted service ticket " + id + " for service "
                    + service.getId() + " with TGT " + ticketGrantingTicketId);
        }
        return id;
    }

    @Override
    public Assertion validateServiceTicket(String serviceTicketId,
            Service service) throws TicketException {

        return this.cas.validateServiceTicket(serviceTicketId, service);
    }

    @Override
    public void destroyTicketGrantingTicket(String ticketGrantingTicketId) {

        this.cas.destroyTicketGrantingTicket(ticketGrantingTicketId);
    }

    @Override
    public String delegateTicketGrantingTicket(String serviceTicketId,
            Credentials credentials) throws TicketException {

        String ticket = this.cas.delegateTicketGrantingTicket(serviceTicketId,
                credentials);
        if (LOG.isDebugEnabled())
            LOG.debug("For service ticket " + serviceTicketId
                    + " delegated TGT " + ticket);
        return ticket;
    }

}
