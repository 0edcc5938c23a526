package com.ralnoro.svcs.security.authentication.users.concurrent;

import org.jasig.cas.ticket.TicketException;

/**
 * Thrown when a user may not sign in while holding tickets from an earlier sign-in.
 */
public class ConcurrentUserDeniedException extends TicketException {

    private static final long serialVersionUID = 1L;

    public ConcurrentUserDeniedException(String code) {
        super(code);
    }
}
