/*
 * Declares the data-access calls for relationship types: create one from a label, name, identity
 * string and directional flag, delete one, read all of them or one by identity or name, and remove
 * the relationships that use a type.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipType;

import java.util.List;

public interface RelationshipTypeServiceDAO {

	public RelationshipType createRelationshipType(String label, String name, String relationshipIdentity, boolean directional) throws RelationshipException;

	public void deleteRelationshipType(RelationshipType relType) throws RelationshipException;

	public List<RelationshipType> getRelationshipTypes() throws RelationshipException;

	public RelationshipType getRelationshipType(String relType) throws RelationshipException;

	public RelationshipType getRelationshipTypeByName(String name) throws RelationshipException;

	public void removeAllDependentRelationships(RelationshipType relType) throws RelationshipException;
}
