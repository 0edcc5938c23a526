package com.ralnoro.svcs.security.authentication.users;

import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jasig.cas.ticket.Ticket;
import org.jasig.cas.ticket.registry.TicketRegistry;
import org.springframework.util.StringUtils;

/**
 * Used to cleanup expired sessions associated with a user to ticket mapping. This scenario can happen if a TGT expires before SSO activity occurs on the 
 * overall session. If no SSO request is made on the expired TGT, and the registry removes the expired TGT, 
 * a delete request won't be made to the user ticket DAO. The stale mapping can grow over time, causing
 * the logon manager's database to grow. This class compares the user to ticket mapping stored in the
 * database to the active tickets in the ticket registry, to determine if any expired tickets can be removed 
 * from the database.
 * <br/>
 * This feature is enabled by default and can be switched off via the Logon Manager settings of the configuration service.
 */
public class SessionCleaner
{
	public static final String ENABLED_SETTING = "sas.tgt.expiration.cleanup.enabled";
	private static final Logger LOG = Logger.getLogger(SessionCleaner.class);
	private final TicketRegistry ticketRegistry;
	private final UserTicketDao ticketDao;

	private ConfigurationServiceInterface configService;
	
	public SessionCleaner(TicketRegistry ticketRegistry, UserTicketDao ticketDao)
	{
		this.ticketRegistry = ticketRegistry;
		this.ticketDao = ticketDao;
	}
	
	public void setConfigurationService(ConfigurationServiceInterface configService)
	{
		this.configService = configService;
	}
	
	@SuppressWarnings("deprecation")
    boolean isEnabled()
	{
		LOG.trace("Checking whether session cleaner is enabled.");
		
		boolean enabled = true;
		
		if(null != configService)
		{
			LOG.trace("Found configuration service.");
			
			Properties properties = configService.getSettings("Logon Manager 9.4");
			
			if(LOG.isTraceEnabled())
				LOG.trace("Found properties for Logon Manager: " + properties);
			
            String enabledPropertyVal = properties.getProperty(ENABLED_SETTING);
			
			if(LOG.isTraceEnabled())
				LOG.trace("Found enabled property: " + enabledPropertyVal);
			
			if(StringUtils.hasText(enabledPropertyVal))
				enabled = Boolean.parseBoolean(enabledPropertyVal);
		}
		
		return enabled;
	}
	
	public void cleanupExpiredSessions()
	{
		if(isEnabled())
		{
			LOG.trace("Session cleanup is enabled. Checking list of sessions now.");
			
			for(Map<String, Object> sessionAttributes : ticketDao.getUsers())
			{
				if(LOG.isTraceEnabled())
					LOG.trace("Session cleanup processing: " + sessionAttributes);
				
				Object ticketObj = sessionAttributes.get("ticketId");
				
				if(ticketObj instanceof String)
				{
					String ticketId = (String) ticketObj;
					
					if(LOG.isTraceEnabled())
						LOG.trace("Looking for ticket " + ticketId + " in registry.");
					
					Ticket ticket = ticketRegistry.getTicket(ticketId);
					
					if(null == ticket)
					{
						if(LOG.isTraceEnabled())
							LOG.trace("Did not find ticket " + ticketId + " in registry. Cleaning up associated session.");
						
						ticketDao.deleteUser(ticketId);
						
						if(LOG.isTraceEnabled())
							LOG.trace("Cleaned up any potential sessions " + ticketId + " in registry.");
					}
				}
			}
		}
	}
}
