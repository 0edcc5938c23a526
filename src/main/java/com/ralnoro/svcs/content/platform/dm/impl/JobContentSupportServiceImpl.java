/*
 * Supports lifecycle and relationship operations for Job content objects, using two DAOs that
 * Spring injects through the setters. Of the lifecycle operations, only deletion does any work,
 * and it is handed to the data-management DAO. Copy, move and rename each throw
 * UnsupportedOperationException. Relationship queries go straight to the RelationshipDAO bean
 * named jobRelationshipDAO. Spring Security's isAuthenticated() check applies to calls that pass
 * through the method-security proxy.
 */
package com.ralnoro.svcs.content.platform.dm.impl;

import com.ralnoro.framework.annotation.services.Content;
import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.lifecycle.client.OperationName;
import com.ralnoro.svcs.content.lifecycle.spi.LifecycleSupportService;
import com.ralnoro.svcs.content.platform.dm.dao.DataManagementDAO;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.spi.RelationshipDAO;
import com.ralnoro.svcs.content.relationship.spi.RelationshipSupportService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
@Publishable
@Content(objectTypes="Job")
@PreAuthorize("isAuthenticated()")
public class JobContentSupportServiceImpl implements LifecycleSupportService, RelationshipSupportService {
	
	/**
	 * Set by the DataManagementDAO setter and used only by deleteObject.
	 */
	private DataManagementDAO dao;
	/**
	 * Set by the RelationshipDAO overload of setDao and used only by getRelationships.
	 */
	private RelationshipDAO relationshipDao;
	
	@Autowired
	public void setDao(DataManagementDAO dao) {
		this.dao = dao;
	}

	/**
	 * This has the same name as the setter above but takes a different parameter type, so Spring
	 * injects each overload separately; the qualifier picks the jobRelationshipDAO bean among the
	 * RelationshipDAO candidates.
	 */
	@Autowired
	public void setDao(@Qualifier("jobRelationshipDAO") RelationshipDAO dao) {
		this.relationshipDao = dao;
	}
	
	@Override
	public List<OperationName> getSupportedOperations(long objectType)
			throws ObjectNotFoundException {
		// DELETE is the only operation reported, whatever objectType is, in line with the methods
		// below where every other operation throws.
		return Arrays.asList(OperationName.DELETE);
	}

	@Override
	public ContentObjectDescriptor copyObject(
			ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException,
			ObjectExistsException {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public boolean deleteObject(ObjectIdentity identity) throws ObjectNotFoundException {
		// A null identity fails here with IllegalArgumentException before the DAO is reached.
		Assert.notNull(identity);
		dao.delete(identity);
		// The result is true whenever dao.delete returns, so failures show up only as exceptions
		// from the DAO.
		return true;
	}

	@Override
	public boolean moveObject(ObjectIdentity objectIdentity, Folder destination)
			throws ObjectNotFoundException, ObjectExistsException {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public boolean renameObject(ObjectIdentity identity,
			String newName) throws ObjectNotFoundException,
			ObjectExistsException, ValidationException {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public List<RelationshipModel> getRelationships(ObjectIdentity objectIdentity)
			throws ObjectNotFoundException, RelationshipException {
		return relationshipDao.getRelationships(objectIdentity);
	}

}
