/*
 * Resolves Worktable objects by identity for lookup callers, passing each request unchanged to the
 * LookupDAO bean named worktableLookupDAO. Spring injects that bean through the setter before any
 * lookup, and the class-level check admits only authenticated callers.
 */
package com.ralnoro.svcs.content.platform.dm.impl;

import com.ralnoro.framework.annotation.services.Content;
import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.lookup.dao.LookupDAO;
import com.ralnoro.svcs.content.lookup.spi.LookupSupportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service
@Publishable
@Content(objectTypes="Worktable")
@PreAuthorize("isAuthenticated()")
public class WorktableLookupSupportServiceImpl implements LookupSupportService {
	
	/**
	 * Null until Spring calls setDAO; findObject depends on that injection.
	 */
	private LookupDAO dao;
	
	@Autowired
	public void setDAO(@Qualifier("worktableLookupDAO") LookupDAO dao) {
		this.dao = dao;
	}

	@Override
	public ContentObjectDescriptor findObject(ObjectIdentity objectIdentity) {
		// The DAO's result, and any exception it throws, reach the caller unchanged.
		return dao.findObject(objectIdentity);
	}
}
