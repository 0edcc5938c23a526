/*
 * Provides read-only lookup of relationship type definitions. Each query method forwards the call,
 * with any argument unchanged, to the type DAO, which is set once through setter injection and
 * must be in place before any call.
 */
package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipType;
import com.ralnoro.svcs.content.relationship.client.RelationshipTypeService;
import com.ralnoro.svcs.content.relationship.dao.RelationshipTypeServiceDAO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Any authenticated caller may read types; no method here adds a stricter rule.
 */
@Service("relationshipTypeContentService")
@Publishable
@PreAuthorize("isAuthenticated()")
public class RelationshipTypeServiceImpl implements RelationshipTypeService {
    RelationshipTypeServiceDAO _dao;

    @Autowired
    public void setRelationshipTypeServiceDao(RelationshipTypeServiceDAO dao) {
        this._dao = dao;
    }

    public List<RelationshipType> getRelationshipTypes() throws RelationshipException {
        return _dao.getRelationshipTypes();
    }

    public RelationshipType getRelationshipInfoByName(String name) throws RelationshipException {
        return _dao.getRelationshipTypeByName(name);
    }

    /**
     * Lookup by type string maps to the DAO's getRelationshipType. Neither name nor type is
     * checked for null or empty here.
     */
    public RelationshipType getRelationshipInfoByType(String type) throws RelationshipException {
        return _dao.getRelationshipType(type);
    }
}
