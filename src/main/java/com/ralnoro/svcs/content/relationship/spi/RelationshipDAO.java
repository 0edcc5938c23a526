package com.ralnoro.svcs.content.relationship.spi;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;

import java.util.List;

/**
 * Computes the relationships of an object for a relationship support service.
 */
public interface RelationshipDAO {

    /**
     * @return the relationship models of the object; the first is the object's own
     */
    List<RelationshipModel> getRelationships(ObjectIdentity objectIdentity) throws ObjectNotFoundException, RelationshipException;
}
