/*
 * Declares the operations of the relationship store, all over Resource values. They cover looking
 * up, creating, updating and deleting resources, linking a resource to dependent resources under
 * one relationship type string, and reading those links in either direction. They also exchange
 * whole RelationshipModel graphs and analyse an object given by its ObjectIdentity. Every method
 * except getAPIRelationshipsFormatInfo declares RelationshipException, and the create, delete,
 * replace and remove-all operations also declare ObjectExistsException or ObjectNotFoundException.
 */
package com.ralnoro.svcs.content.relationship.client;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

import java.util.List;

/**
 * The relationship store: resources, the typed relationships between them, and their analysis by the
 * relationship support services.
 */
public interface RelationshipService {

    /**
     * Takes the object type before the id, while the three-argument createResource puts the label
     * first and the id last.
     */
    Resource getResource(long objectType, String id) throws RelationshipException;

    /**
     * Takes its arguments in the order of the Resource(label, objectType, id) constructor and
     * declares ObjectExistsException, as the form taking a whole Resource does.
     */
    Resource createResource(String label, long objectType, String id) throws RelationshipException, ObjectExistsException;

    Resource createResource(Resource resource) throws RelationshipException, ObjectExistsException;

    Resource updateResource(Resource resource) throws RelationshipException;

    void deleteResource(Resource resource) throws RelationshipException, ObjectNotFoundException;

    /**
     * Varargs: a call with no types passes an empty array, not null.
     */
    List<Resource> getResourcesByType(long... objectTypes) throws RelationshipException;

    List<Resource> getResources(ResourceFilter filter) throws RelationshipException;

    /**
     * The add, set and remove forms each apply one relationship type to the whole list and report
     * their outcome as a boolean.
     */
    boolean addDependentResources(Resource resource, String dependencyType, List<Resource> dependencies) throws RelationshipException;

    boolean setDependentResources(Resource resource, String dependencyType, List<Resource> dependencies) throws RelationshipException;

    boolean removeDependentResources(Resource resource, String dependencyType, List<Resource> dependencies) throws RelationshipException;

    /**
     * Unlike the three list forms above, this returns nothing and declares
     * ObjectNotFoundException.
     */
    void removeAllDependentResources(Resource resource) throws RelationshipException, ObjectNotFoundException;

    List<Resource> getDependentResources(Resource resource) throws RelationshipException;

    List<Resource> getDependentResourcesByRelationshipType(Resource resource, String depType) throws RelationshipException;

    List<Resource> getDependentResourcesByObjectType(Resource resource, long objectType) throws RelationshipException;

    List<Resource> getUsedByResources(Resource resource) throws RelationshipException;

    List<Resource> getUsedByResourcesByRelType(Resource resource, String depType) throws RelationshipException;

    RelationshipModel addRelationships(RelationshipModel relationshipModel) throws RelationshipException;

    RelationshipModel replaceRelationships(RelationshipModel relationshipModel) throws RelationshipException, ObjectNotFoundException;

    void removeRelationships(Resource resource, String relationshipType, List<Resource> dependencies) throws RelationshipException, ObjectNotFoundException;

    void removeAllRelationships(Resource resource) throws RelationshipException, ObjectNotFoundException;

    /**
     * Six overloads share this name; the forms for one resource without a depth return a single
     * model, while the depth, filter and multi-resource forms return a list.
     */
    RelationshipModel getRelationships(Resource resource) throws RelationshipException;

    RelationshipModel getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection direction, List<Long> objectType) throws RelationshipException;

    List<RelationshipModel> getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection direction, List<Long> objectType, int depth) throws RelationshipException;

    List<RelationshipModel> getRelationships(ResourceFilter resourceFilter, RelationshipFilter relationshipFilter) throws RelationshipException;

    List<RelationshipModel> getRelationships(List<Resource> resources, RelationshipFilter relationshipFilter) throws RelationshipException;

    List<RelationshipModel> getRelationships(List<Resource> resources) throws RelationshipException;

    /**
     * @return the direction ("TO" or "BOTH") in which getRelationships(List) reports relationships
     */
    String getAPIRelationshipsFormatInfo();

    /**
     * Both analysis methods take an ObjectIdentity instead of a Resource and return a list of
     * models.
     */
    List<RelationshipModel> analyzeRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException;

    List<RelationshipModel> analyzeAndUpdateRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException;
}
