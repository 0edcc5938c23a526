/*
 * Keeps user-to-ticket mappings in two hash maps that index the same User records: one by userid,
 * holding a list of that user's sessions, and one by ticket. Every public method is synchronized
 * on the DAO so both maps change together. Saving adds the record to both maps. Deleting by ticket
 * finds the record through the ticket map, removes it from the user's list and drops the user key
 * once that list is empty.
 */
package com.ralnoro.svcs.security.authentication.users;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory DAO implementation of the {@link UserTicketDao}.
 */
public class MemoryUserTicketDao implements UserTicketDao {

	/**
	 * Holds one ticket mapping; equals compares all four fields, which is how List.remove in
	 * deleteUser finds the stored record.
	 */
	private static final class User 
	{
		String userid;
		String ticket;
		long creationTime;
		String person;
		
		public User(String userid, String ticket, long creationTime,
				String person) {
			super();
			this.userid = userid;
			this.ticket = ticket;
			this.creationTime = creationTime;
			this.person = person;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit time into an int by XOR of its high and low halves.
			result = prime * result + (int) (creationTime ^ (creationTime >>> 32));
			result = prime * result + ((person == null) ? 0 : person.hashCode());
			result = prime * result + ((ticket == null) ? 0 : ticket.hashCode());
			result = prime * result + ((userid == null) ? 0 : userid.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			User other = (User) obj;
			if (creationTime != other.creationTime)
				return false;
			if (person == null) {
				if (other.person != null)
					return false;
			} else if (!person.equals(other.person))
				return false;
			if (ticket == null) {
				if (other.ticket != null)
					return false;
			} else if (!ticket.equals(other.ticket))
				return false;
			if (userid == null) {
				if (other.userid != null)
					return false;
			} else if (!userid.equals(other.userid))
				return false;
			return true;
		}
		
		
	}
	
	/**
	 * A userid maps to its sessions in save order; after deleteUser empties a list, the key is
	 * removed rather than left mapped to an empty list.
	 */
	private final Map<String, List<User>> byUserid = new HashMap<>(32);

	private final Map<String, User> byTicket = new HashMap<>(32);
	
	@Override
	public synchronized void saveUser(String userid, String ticket,
			long creationTime, String person) {
		
		// The first save for a userid creates and registers its list; later saves append to that
		// list.
		List<User> sessions = byUserid.get(userid);
		
		if(null == sessions)
		{
			sessions = new ArrayList<>();
			
			byUserid.put(userid, sessions);
		}
		
		User user = new User(userid, ticket, creationTime, person);
		
		sessions.add(user);
		
		byTicket.put(ticket, user);
	}

	@Override
	public synchronized List<Map<String, Object>> getUsers() {
		
		// Sized by user count, but one map is added per session, so the list grows past this
		// capacity when users hold several tickets.
		List<Map<String, Object>> users = new ArrayList<>(byUserid.size());
		
		for(List<User> userList : byUserid.values())
		{
			for(User user : userList)
			{
				Map<String, Object> userMap = new HashMap<>(4);
				
				userMap.put("ticketId", user.ticket);
				userMap.put("userId", user.userid);
				userMap.put("creationTime", user.creationTime);
				userMap.put("person", user.person);
				
				users.add(userMap);
			}
		}
		
		return users;
	}

	@Override
	public synchronized void deleteUser(String ticket) {
		
		User user = byTicket.remove(ticket);
		
		if(null != user)
		{
			// Only drop this ticket's session; the user may still hold others.
			List<User> sessions = byUserid.get(user.userid);
			
			if(null != sessions)
			{
				// Example: after saving tickets T1 and T2 for u1, deleting T1 leaves [T2];
				// deleting T2 empties the list and removes u1, so userExists("u1") turns false.
				sessions.remove(user);
				
				if(sessions.isEmpty())
					byUserid.remove(user.userid);
			}
		}
	}

	@Override
	public synchronized boolean userExists(String userid) {
		// Also checks emptiness, so a key mapped to an empty list would count as no user.
		return (byUserid.containsKey(userid) && !byUserid.get(userid).isEmpty());
	}

	@Override
	public synchronized Collection<String> getTicketsForUser(String userid) {
		
		List<User> sessions = byUserid.get(userid);
		
		// An unknown userid yields an empty list; otherwise tickets come back in save order. The
		// result is a new list, so callers can iterate it outside the lock.
		List<String> tickets = new ArrayList<>((null == sessions ? 0 : sessions.size()));
		
		if(null != sessions) {
			for(User user : sessions)
				tickets.add(user.ticket);
		}
		
		return (tickets);
	}

}
