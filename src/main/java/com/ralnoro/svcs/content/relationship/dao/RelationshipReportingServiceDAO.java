/*
 * Declares the reporting data-access calls: looking up resources by a MyBatis filter, and building
 * relationship models around one object identity.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.Resource;

import java.util.List;

public interface RelationshipReportingServiceDAO {

	public List<Resource> getResourcesByFilter(MyBatisResourceFilter myresourceFilter) throws RelationshipException;

	/**
	 * In the implementation shown, the object's own model comes first, and the related objects'
	 * models follow when the filter depth is above 1.
	 */
	public List<RelationshipModel> getRelationshipsForObject(ObjectIdentity objIdentity,
			MyBatisRelationshipFilter relationshipFilter) throws ObjectNotFoundException,RelationshipException;
	
}
