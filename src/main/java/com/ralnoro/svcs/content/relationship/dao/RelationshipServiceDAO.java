/*
 * Declares the data-access contract for resources and their relationships: creating, updating and
 * deleting resources, linking dependent resources to a resource under a relationship type, and
 * reading relationship models by resource, by filter or by a list of resources. Every call except
 * getAPIRelationshipsFormatInfo declares RelationshipException. Calls that act on one existing or
 * new object may also declare ObjectNotFoundException or ObjectExistsException.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.ResourceFilter;

import java.util.Date;
import java.util.List;

public interface RelationshipServiceDAO {
	
	/**
	 * Resources are keyed by a numeric object type plus a string id, the same pair createResource
	 * takes.
	 */
	public Resource getResource(long objectType, String id) throws RelationshipException;

	/**
	 * A resource can be created from its label, type and id, or from a prepared Resource.
	 */
	public Resource createResource(String label, long objectType, String id) throws RelationshipException, ObjectExistsException;

	public Resource createResource(Resource resource) throws RelationshipException, ObjectExistsException;

	public void deleteResource(Resource resource) throws RelationshipException, ObjectNotFoundException;

	/**
	 * The update, add and remove forms for dependent resources each take the owning resource, a
	 * relationship type string and a list, and return a boolean.
	 */
	public boolean updateDependentResources(Resource resource, String relationshipType, List<Resource> dependentResources) throws RelationshipException;

	public boolean addDependentResources(Resource resource, String relationshipType, List<Resource> dependentResources) throws RelationshipException;

	public void removeAllDependentResources(Resource resource) throws RelationshipException, ObjectNotFoundException;

	public boolean removeDependentResources(Resource resource, String relationshipType, List<Resource> dependentResources) throws RelationshipException;

	public List<Resource> getDependentResources(Resource resource, String relationshipType) throws RelationshipException;

	public List<Resource> getDependentResources(Resource resource) throws RelationshipException;

	public List<Resource> getUsedByResources(Resource resource) throws RelationshipException;

	public List<Resource> getDependentResourcesByObjectType(Resource resource, long objectType) throws RelationshipException;

	/**
	 * The type codes are varargs, so a caller can pass one code, several codes or an array of
	 * them.
	 */
	public List<Resource> getResourcesByType(long ... type) throws RelationshipException;

	@SASScope
	public boolean removeAllResources() throws RelationshipException;
		
	public boolean setAnalysisDate(Resource resource, Date analysisDate) throws RelationshipException;

	public Resource updateResource(Resource resource) throws RelationshipException;

	public List<Resource> getUsedByResourcesByDependencyType(Resource resource, String dependencyType) throws RelationshipException;

	/**
	 * Add and replace both take and return a RelationshipModel; only replace also declares
	 * ObjectNotFoundException.
	 */
	public RelationshipModel addRelationships(RelationshipModel newRelationships) throws RelationshipException;

	public RelationshipModel replaceRelationships(RelationshipModel newRelationships) throws RelationshipException, ObjectNotFoundException;

	public void removeRelationships(Resource resource, String relationshipType, List<Resource> relatedResources) throws RelationshipException, ObjectNotFoundException;

	/**
	 * The overloads that take one resource return one model, while those that take a level count,
	 * a resource filter or a list of resources return a list of models.
	 */
	public RelationshipModel getRelationships(Resource resource) throws RelationshipException;

	public RelationshipModel getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection dir, List<Long> resourceTypes) throws RelationshipException;
	
	/**
	 * levels is a boxed Integer, so a caller can pass null.
	 */
	public List<RelationshipModel> getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection dir, List<Long> resourceTypes, Integer levels) throws RelationshipException;
	
	public List<Resource> getResources(ResourceFilter resourceFilter) throws RelationshipException;

	/**
	 * Takes the client ResourceFilter and RelationshipFilter, not the MyBatis filter types that
	 * the reporting DAO takes.
	 */
	public List<RelationshipModel> getRelationships(ResourceFilter resourceFilter,
			RelationshipFilter relationshipFilter) throws RelationshipException;

	public List<RelationshipModel> getRelationships(List<Resource> resources, RelationshipFilter relationshipFilter) throws RelationshipException;
	
	public List<RelationshipModel> getRelationships(List<Resource> resources) throws RelationshipException;
	
	/**
	 * The only call in this contract that declares no exception.
	 */
	public String getAPIRelationshipsFormatInfo();

}
