package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Read-only reporting queries over resources and their relationships, run through the reporting
 * mapper.
 */
@Qualifier("sas.svcs.content.relationshipReporting")
@ServerEnvironment
public class RelationshipReportingServiceDAOImpl extends  AbstractResourceServiceDAO implements
		RelationshipReportingServiceDAO {

    private static final Logger log = Logger.getLogger(RelationshipReportingServiceDAOImpl.class);

    
    @Autowired
    RelationshipReportingMapper reportingMapper=null;


    @Override
	public List<RelationshipModel> getRelationshipsForObject(ObjectIdentity objIdentity,
			MyBatisRelationshipFilter relationshipFilter) throws ObjectNotFoundException, RelationshipException {

        //get the relationships for this object.  Then, build the relationships for each related object.

        List<RelationshipModel> models = new ArrayList<RelationshipModel>();
        // Holds the level at which each resource was expanded. The root is added first, at level
        // 1, so it is never expanded again further down.
        Map<Integer, Integer> resources = new HashMap<Integer, Integer>();
        RelationshipModel model = getRelationships(objIdentity, relationshipFilter);
        models.add(model);
        resources.put(model.getResource().getResourceId(), 1);

        // A depth of 1 or less returns only the root's model.
        if(relationshipFilter.getDepth()>1){
            RelationshipLevels rl = new RelationshipLevels(resources,relationshipFilter.getDepth());
            //start at level 2 since we have already done level 1
            List<RelationshipModel> nestedModels = rl.getDepths(model,relationshipFilter, 2);
            models.addAll(nestedModels);
        }

        return models;

	}

    /**
     * Expands depth-first below the root. With depth 3, level 2 fetches the root's neighbours and
     * level 3 their neighbours, and the call for level 4 returns at once. A resource is expanded
     * again only when it is reached at a lower level than before, which also stops cycles.
     */
    private class RelationshipLevels{

        private List<RelationshipModel> returnModelList=null;
        private Map<Integer, Integer> resources;
        private int depth;


        public RelationshipLevels(Map<Integer, Integer> resources, int depth) {
            this.resources = resources;
            this.depth=depth;
        }

        public List<RelationshipModel> getDepths(RelationshipModel model,MyBatisRelationshipFilter relationshipFilter, int currentLevel) throws RelationshipException {

            // One list collects the results of every recursive call, so the return value of the
            // recursive call can be ignored.
            if (returnModelList==null) returnModelList = new ArrayList<RelationshipModel>();

            if (currentLevel > depth) return returnModelList;

            List<Relationship> relationships = model.getRelationships();
            for (Relationship relationshipNode : relationships) {
                Resource relatedResource = relationshipNode.getResource();

                Integer expandedAt = resources.get(relatedResource.getResourceId());
                if (expandedAt != null && expandedAt <= currentLevel) {
                    continue;
                } else {
                    // The level is marked before the lookup, so a resource that is missing or has
                    // no relationships is not looked up again at this level or below. One reached
                    // first further down is expanded again here, so that its neighbours within the
                    // depth are found; its model is returned once.
                    resources.put(relatedResource.getResourceId(), currentLevel);
                }

                ObjectIdentity identity = new ObjectIdentity(relatedResource.getObjectType(), relatedResource.getId());
                try {
                    RelationshipModel nestedModel = getRelationships(identity, relationshipFilter);
                    // Models without relationships are neither returned nor descended into.
                    if (nestedModel.getRelationships()!= null && nestedModel.getRelationships().size() > 0) {
                        if (expandedAt == null) returnModelList.add(nestedModel);
                        getDepths(nestedModel,relationshipFilter, currentLevel+1);
                    }
                } catch (ObjectNotFoundException e) {
                    // A missing related resource is skipped, and the rest of the level is still
                    // processed.
                    log.debug("The resource could not be found (id=\"" + identity.getId() + "\", type=\"" + identity.getObjectType() + "\". Its relationships will not be processed.");
                }

            }

            return returnModelList;
        }
    }

    private RelationshipModel getRelationships(ObjectIdentity objIdentity,
			MyBatisRelationshipFilter relationshipFilter) throws ObjectNotFoundException, RelationshipException {

		Resource sourceResource = getResource(objIdentity.getObjectType(), objIdentity.getId());

		if(sourceResource==null)
			throw new ObjectNotFoundException("The resource could not be found.", objIdentity.getId());

		// Default the direction attribute if one is not provided.
		if (relationshipFilter.getDirection() == null) {
			// This writes into the caller's filter, so the default also holds for every later call
			// that shares the filter.
			relationshipFilter.setDirection(RelationshipDirection.TO);
		}

		RelationshipModel model = new RelationshipModel(sourceResource);

		List<Resource> relatedResources = reportingMapper
				.selectRelationshipsForObject(sourceResource,
						relationshipFilter);

		model = addResourcesToModel(model, relatedResources,
					relationshipFilter.getDirection());

		return model;
	}


	@Override
	public List<Resource> getResourcesByFilter(MyBatisResourceFilter myresourceFilter) throws RelationshipException {
        // A new list is returned rather than the mapper's own. Any failure, including runtime
        // ones, reaches the caller as a RelationshipException.
        List<Resource> returnValue = new ArrayList<Resource>();
        try {
            List<Resource> retList = reportingMapper.selectResourcesByFilter(myresourceFilter);

            returnValue.addAll(retList);

            return returnValue;

        } catch (Exception e) {
            log.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
	}
}
