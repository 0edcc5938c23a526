/*
 * Lifecycle support for "Condition" content that allows deletion only. Its annotations register it
 * for the Condition type and add an alias that ties "omrRelationship" to
 * RelationshipSupportService. PreAuthorize requires an authenticated caller for each method.
 * deleteObject forwards to the injected DataManagementDAO, while copy, move and rename always
 * throw UnsupportedOperationException.
 */
package com.ralnoro.svcs.content.platform.dm.impl;

import com.ralnoro.framework.annotation.services.Content;
import com.ralnoro.framework.annotation.services.ContentAlias;
import com.ralnoro.framework.annotation.services.ContentAliases;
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
import com.ralnoro.svcs.content.relationship.spi.RelationshipSupportService;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * A lifecycle support service that uses a DAO to
 * get the operations data management supports for an object.
 * 
 */
@Service
@Publishable
@Content(objectTypes = { "Condition" })
@ContentAliases(@ContentAlias(objectType = "omrRelationship", supportServices = RelationshipSupportService.class))
@PreAuthorize("isAuthenticated()")
public class ConditionContentSupportServiceImpl implements LifecycleSupportService
{
	// Spring injects this through setDao, and deleteObject calls it with no null check.
	private DataManagementDAO dao;
	
	@Autowired
	public void setDao(DataManagementDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * Get the operations that the object type supports.
	 * 
	 * @param objectType
	 * @return the operations that the object supports
	 * @throws ObjectNotFoundException
	 */
	@Override
	public List<OperationName> getSupportedOperations(long objectType) throws ObjectNotFoundException 
	{
		// The argument plays no part: every object type gets a fixed-size list holding DELETE
		// alone, and that list cannot be resized.
		return Arrays.asList(OperationName.DELETE);
	}
	
	@Override
	public ContentObjectDescriptor copyObject(ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException, ObjectExistsException
	{
		// Copying is refused for any input, in line with the single advertised operation.
		throw new UnsupportedOperationException("Not supported");
	}


	@Override
	public boolean deleteObject(ObjectIdentity identity) throws ObjectNotFoundException
	{
		// A null identity is rejected with IllegalArgumentException before the DAO runs.
		Assert.notNull(identity);
		dao.delete(identity);
		// true is returned whenever the DAO finishes normally; failures arrive as exceptions,
		// never as a false result.
		return true;
	}
	
	@Override
	public boolean moveObject(ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException, ObjectExistsException
	{
		// Moving is refused, as copying is.
		throw new UnsupportedOperationException("Not supported");
	}


	@Override
	public boolean renameObject(ObjectIdentity identity, String newName) throws ObjectNotFoundException, ObjectExistsException, ValidationException
	{
		// Renaming is refused, and newName is ignored.
		throw new UnsupportedOperationException("Not supported");
	}

}
