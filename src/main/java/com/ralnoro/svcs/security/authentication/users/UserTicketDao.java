package com.ralnoro.svcs.security.authentication.users;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access class used to store the relationship between a userid
 * and a CAS ticket.
 */
public interface UserTicketDao 
{
	public void saveUser(String userid, String ticket, long creationTime, String person);
	
	public List<Map<String, Object>> getUsers();
	
	public void deleteUser(String ticket);
	
	public boolean userExists(String userid);
	
	public Collection<String> getTicketsForUser(String userid);
}
