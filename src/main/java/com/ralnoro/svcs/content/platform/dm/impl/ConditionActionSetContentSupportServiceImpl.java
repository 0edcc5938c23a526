/*
 * Lifecycle and relationship support for "ConditionActionSet" content. Deletion goes to an
 * injected DataManagementDAO and relationship queries go to a RelationshipDAO. Spring fills both
 * through two overloaded setDao methods that differ only in parameter type. DELETE is the only
 * advertised operation, copy, move and rename throw UnsupportedOperationException, and each method
 * requires an authenticated caller.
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

/**
 * A lifecycle and relationship support service that uses DAOs to
 * get the operations data management supports for an object.
 * 
 */
@Service
@Publishable
@Content(objectTypes = { "ConditionActionSet" })
@PreAuthorize("isAuthenticated()")
public class ConditionActionSetContentSupportServiceImpl implements LifecycleSupportService, RelationshipSupportService
{
	// This DAO is filled by the first setDao and used only by deleteObject.
	private DataManagementDAO 	   dao;
	// This DAO is filled by the second setDao and used only by getRelationships.
	private RelationshipDAO relationshipDao;
	
	@Autowired
	public void setDao(DataManagementDAO dao)
	{
		this.dao = dao;
	}

	// The qualifier matches the default bean name Spring gives ConditionActionSetRelationshipDAO,
	// so this field receives that repository and not some other RelationshipDAO.
	@Autowired
	public void setDao(@Qualifier("conditionActionSetRelationshipDAO") RelationshipDAO dao)
	{
		relationshipDao = dao;
	}

	@Override
	public List<OperationName> getSupportedOperations(long objectType) throws ObjectNotFoundException 
	{
		// objectType is ignored, and the fixed-size list holds DELETE alone.
		return Arrays.asList(OperationName.DELETE);
	}
	
	@Override
	public ContentObjectDescriptor copyObject(ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException, ObjectExistsException
	{
		// Copying is refused whatever the identity or folder.
		throw new UnsupportedOperationException("Not supported");
	}


	@Override
	public boolean deleteObject(ObjectIdentity identity) throws ObjectNotFoundException
	{
		// A null identity raises IllegalArgumentException before any deletion is tried.
		Assert.notNull(identity);
		dao.delete(identity);
		// true means only that the DAO returned without throwing.
		return true;
	}
	
	@Override
	public boolean moveObject(ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException, ObjectExistsException
	{
		// Moving is refused whatever the destination.
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public boolean renameObject(ObjectIdentity identity, String newName) throws ObjectNotFoundException, ObjectExistsException, ValidationException
	{
		// Renaming is refused, and the name is never validated.
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public List<RelationshipModel> getRelationships(ObjectIdentity objectIdentity) throws ObjectNotFoundException, RelationshipException
	{
		// The identity goes to the relationship DAO unchanged, and its list or exception comes
		// back unchanged.
		return relationshipDao.getRelationships(objectIdentity);
	}
}
