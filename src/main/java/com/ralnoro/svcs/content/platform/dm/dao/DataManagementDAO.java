package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

/**
 * The interface for accessing the platform's Data Management supported objects.
 * 
 */
public interface DataManagementDAO
{
	/**
	 * Deletes the object named by the identity.
	 */
	void delete(ObjectIdentity identity) throws ObjectNotFoundException;

}
