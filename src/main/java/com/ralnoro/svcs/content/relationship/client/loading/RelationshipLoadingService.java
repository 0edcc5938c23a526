package com.ralnoro.svcs.content.relationship.client.loading;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;

import java.util.List;

/**
 * Computes the relationships of content objects through the relationship support service of their
 * type and loads them into the relationship store; removes the resources of objects that no longer
 * exist.
 */
public interface RelationshipLoadingService {

    /**
     * @return the relationship models of the object, not stored
     * @throws ServiceNotFoundException no support service serves the object's type
     */
    List<RelationshipModel> analyzeRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException, ServiceNotFoundException;

    /**
     * @return the relationship models of the object, stored in place of the stored ones
     * @throws ServiceNotFoundException no support service serves the object's type
     */
    List<RelationshipModel> loadRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException, ServiceNotFoundException;

    /**
     * Loads the relationships of each object.
     */
    LoadReport loadRelationships(List<ObjectIdentity> identities) throws RelationshipException, ObjectNotFoundException;

    /**
     * Loads the relationships of the objects that a search with the filter finds.
     */
    LoadReport loadRelationships(ContentFilterCriteria filter) throws RelationshipException;

    /**
     * Loads the relationships of the objects of every object type, type by type.
     */
    LoadReport loadAllRelationships() throws RelationshipException;

    /**
     * @return the identities of the stored resources removed because their objects no longer exist
     */
    List<ObjectIdentity> removeOrphanedResources() throws RelationshipException;

    /**
     * Removes all stored resources and relationships.
     */
    @SASScope
    void initializeRepository() throws RelationshipException;
}
