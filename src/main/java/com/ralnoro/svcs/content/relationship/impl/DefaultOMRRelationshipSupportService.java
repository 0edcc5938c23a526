/*
 * Publishes an OMR relationship support service for the omrRelationship content type, open only to
 * authenticated callers. It takes its behaviour from BaseOMRRelationshipDAO and overrides only
 * relationship loading.
 */
package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.framework.annotation.services.Content;
import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.dao.omr.BaseOMRRelationshipDAO;
import com.ralnoro.svcs.content.relationship.spi.RelationshipSupportService;

import java.util.List;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service
@Publishable
@PreAuthorize("isAuthenticated()")
@Content(objectTypes = { "omrRelationship" })
public final class DefaultOMRRelationshipSupportService extends BaseOMRRelationshipDAO<MetadataInterface> implements RelationshipSupportService {

	// Relationships are not loaded by this service.
	@Override
	protected List<RelationshipModel> loadRelationships(final RelationshipModel model, final MetadataInterface subjectMetadataObj) throws RelationshipException {
		// Returns null, not an empty list, for every model and metadata object, so the base class
		// gets null from this hook.
		return null;
	}

}
