package com.ralnoro.svcs.content.relationship.client;

import java.util.List;

/**
 * Looks up the relationship types of the store.
 */
public interface RelationshipTypeService {

    List<RelationshipType> getRelationshipTypes() throws RelationshipException;

    RelationshipType getRelationshipInfoByName(String name) throws RelationshipException;

    RelationshipType getRelationshipInfoByType(String type) throws RelationshipException;
}
