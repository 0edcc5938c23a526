package com.ralnoro.svcs.security.authentication.users.concurrent;

import com.ralnoro.svcs.security.authentication.users.UserTicketDao;

import java.util.ArrayList;
import java.util.List;

import org.jasig.cas.ticket.TicketGrantingTicket;
import org.jasig.cas.ticket.registry.TicketRegistry;

/**
 * A {@link ConcurrentUserHandler} implementation that removes any pre-existing TGTs for a 
 * given userid. The list of userids provided on the allowedConcurrentUsers property are
 * excluded from this processing.
 */
public class LogoffExistingConcurrentUserHandler implements ConcurrentUserHandler
{
	UserTicketDao userTicketDao;
	
	TicketRegistry ticketRegistry;
	
	List<String> allowedConcurrentUsers = new ArrayList<>();
	
	public LogoffExistingConcurrentUserHandler()
	{
		super();
	}
	
	public void setUserTicketDao(UserTicketDao userTicketDao)
	{
		this.userTicketDao = userTicketDao;
	}
	
	public void setTicketRegistry(TicketRegistry ticketRegistry)
	{
		this.ticketRegistry = ticketRegistry;
	}

	public void setAllowedConcurrentUsers(List<String> allowedConcurrentUsers) {
		this.allowedConcurrentUsers = allowedConcurrentUsers;
	}
	
	@Override
    public void handle(String userid)
	{
		/*
		 * If this userid is not allowed to be logged in multiple times
		 * and they already have at least one existing ticket, expire
		 * all their ticket-granting-tickets and remove them from the registry.
		 */
		if(!allowedConcurrentUsers.contains(userid) && userTicketDao.userExists(userid))
		{
			for (String ticketId : userTicketDao.getTicketsForUser(userid))
			{
				TicketGrantingTicket oldTicket = (TicketGrantingTicket) ticketRegistry.getTicket(ticketId);
				
				if (oldTicket != null)
				{
					oldTicket.expire();
					ticketRegistry.deleteTicket(ticketId);
				}
			}
			
		}
	}
}
