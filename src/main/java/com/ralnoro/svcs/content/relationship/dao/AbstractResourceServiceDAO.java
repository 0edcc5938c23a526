/*
 * Base DAO for relationship services that reads resources and relationship rows through the
 * injected mappers and builds Relationship objects onto a RelationshipModel. getResource returns
 * the first matching resource after passing it through ResourceMappingUtil along with the
 * id-mapping service. The two protected helpers take either relationship rows or resources and
 * query the other side. The direction decides which end of each row counts as the dependent.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipT;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.idmapping.IdMappingService;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipExample;

import java.util.List;

import org.apache.log4j.Logger;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractResourceServiceDAO extends SqlSessionDaoSupport {

    private static final Logger log = Logger.getLogger(AbstractResourceServiceDAO.class);

    @Autowired
    protected RelationshipCustomMapper _customMapper = null;

    @Autowired
    protected RelationshipMapper _relationshipMapper = null;

    IdMappingService _externalObjectService = null;



    @Autowired
    public void setMappingObjectService(IdMappingService externalObjectService) {
        _externalObjectService = externalObjectService;
    }


    public Resource getResource(long objectType, String id) throws RelationshipException {

        try {
            Resource returnValue = null;
            // Any failure in this block, including a null list from the mapper, reaches the catch
            // below and is rethrown wrapped in RelationshipException after a debug log. If several
            // rows match, only the first is used.
            List<Resource> items = _customMapper.selectByIdentityAndType(objectType, id);

            if (items.size() > 0) {
                returnValue = items.get(0);
            }

            // No match returns null rather than throwing, so callers must check the result.
            if (returnValue == null) {
                return null;
            }

            return ResourceMappingUtil.processForExternalId(returnValue, _externalObjectService);

        } catch (Exception e) {
            log.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }


    /**
     * Adds all relationships to the given model
     *
     * @param model
     *            the model
     * @return the given model with all relationships
     */
    protected final RelationshipModel addRelationshipsToModel(RelationshipModel model, List<RelationshipT> relList, RelationshipDirection direction)
        throws RelationshipException {
        // The given model is changed in place and the same instance is returned.
        RelationshipModel returned = model;

        for (RelationshipT rel : relList) {
            Resource depResource = null;

            // For TO the other end is the row's dependent resource; any other direction, including
            // null, uses the row's resource id instead.
            if (RelationshipDirection.TO == direction) {
                depResource = _customMapper.selectByPrimaryKey(rel.getDependentResourceId());
            } else {
                depResource = _customMapper.selectByPrimaryKey(rel.getResourceId());
            }
            // A row whose resource is not found is skipped without error, so the model can gain
            // fewer relationships than relList has rows.
            if (depResource != null) {
                Relationship relationship = new Relationship(depResource, rel.getRelationshipType(),
                                                             _customMapper.selectRelationshipAttributes(rel.getRelationshipId()));
                relationship.setDirection(direction);

                // add the new relationship to the model
                returned.addRelationship(relationship);
            }
        }

        return returned;
    }


    protected final RelationshipModel addResourcesToModel(RelationshipModel model, List<Resource> resourceList,
                                                          RelationshipDirection direction) throws RelationshipException {
        RelationshipModel returned = model;

        // The model must already carry its resource when resourceList is non-empty, since its id
        // is read on every pass.
        Resource resource = model.getResource();

        for (Resource depResource : resourceList) {
            // Find the relation for the dependency
            RelationshipExample example = new RelationshipExample();

            // For TO the model's resource is the row's resource and depResource is the dependent;
            // otherwise the roles swap. For example, with model resource 7 and depResource 9, TO
            // matches resourceId 7 with dependentResourceId 9, while FROM matches 9 with 7.
            if (direction == RelationshipDirection.TO) {
                example.createCriteria().andResourceIdEqualTo(resource.getResourceId())
                    .andDependentResourceIdEqualTo(depResource.getResourceId());
            } else {
                example.createCriteria().andResourceIdEqualTo(depResource.getResourceId())
                    .andDependentResourceIdEqualTo(resource.getResourceId());
            }
            List<RelationshipT> relList = _relationshipMapper.selectByExample(example);
            // A resource with no linking row is skipped. If several rows link the pair, only the
            // first row's type and attributes are used.
            if (relList != null && !relList.isEmpty()) {
                RelationshipT rel = relList.get(0);
                Relationship relationship = new Relationship(depResource, rel.getRelationshipType(),
                                                             _customMapper.selectRelationshipAttributes(rel.getRelationshipId()));

                // set the direction on the relationship
                relationship.setDirection(direction);

                // add the new relationship to the model
                returned.addRelationship(relationship);
            }
        }

        return returned;
    }


}
