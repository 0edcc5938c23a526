package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.common.client.dao.omr.AbstractMetadataDAO;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * An OMR implementation of delete for Data Management supported objects.
 * 
 */
@Repository
public class OMRDataManagementDAO extends AbstractMetadataDAO implements	DataManagementDAO
{
	private static final Logger log = Logger.getLogger(OMRDataManagementDAO.class);

	@Autowired
	public void setMetadataTemplate(@Qualifier("currentUserMetadataTemplate")  MetadataTemplate metadataTemplate) 
	{
		this.metadataTemplate = metadataTemplate;
	} 

	/**
	 * Delete the metadata object associated with the object identifier. If the 
	 * metadata could not be found, we will not treat that as an error.
	 * 
	 * @param identity - the object identifier
	 */
	public void delete(ObjectIdentity identity) throws ObjectNotFoundException
	{
		// A null identity is a no-op, not an error.
		if(identity == null)
			return;
		
		// Get the identifier - it is all we need
		String id = identity.getId();
		
		try
		{
			// Remove the object
			MetadataInterface mi = getMetadataTemplate().searchMetadataObjectById(id);
			// A missing object is skipped without error, as the javadoc says, so
			// ObjectNotFoundException is never thrown here.
			if(mi != null)
				mi.delete();
		}
		catch(ServiceException e)
		{
			// Failures are logged with their stack trace, then rethrown unchecked with only the
			// message; the original exception is not chained as the cause.
			log.error("Deleting " + id, e);
			throw new RuntimeException("Deleting " + id + ": " + e.getMessage());
		}
		catch(RemoteException e)
		{
			log.error("Deleting " + id, e);
			throw new RuntimeException("Deleting " + id + ": " + e.getMessage());			
		}
	}

}
