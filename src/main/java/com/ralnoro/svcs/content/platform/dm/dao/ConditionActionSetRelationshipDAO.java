/*
 * Records the relationships of a condition-action set. getTemplate hands the base class an XML
 * template that names the AssociatedCondition and Actions associations, which are the same two
 * that loadRelationships reads. loadRelationships registers each action and the optional condition
 * against the incoming model through the inherited relationshipUtil. It converts remote and
 * metadata failures into the unchecked ContentRuntimeException.
 */
package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.metadata.remote.Action;
import com.ralnoro.metadata.remote.Condition;
import com.ralnoro.metadata.remote.ConditionActionSet;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.content.framework.client.ContentRuntimeException;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.dao.omr.BaseOMRRelationshipDAO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ConditionActionSetRelationshipDAO extends BaseOMRRelationshipDAO<MetadataInterface>
{
	private static final String TEMPLATE           = "<Templates>"
		+ "<ConditionActionSet>"
		+ "<AssociatedCondition/>"
		+ "<Actions/>"
		+ "</ConditionActionSet>"
		+ "</Templates>";
	
	protected List<RelationshipModel> models = new ArrayList<RelationshipModel>();
	
	@Override
	protected String getTemplate()
	{
		return TEMPLATE;
	}
	
	@Override
	protected List<RelationshipModel> loadRelationships(RelationshipModel model, MetadataInterface metadataObject) throws RelationshipException
	{
		// A fresh list per call, so results of earlier calls are not returned again
		List<RelationshipModel> models = new ArrayList<RelationshipModel>();
		// The input model is the only entry in the returned list; each related object is passed to
		// relationshipUtil together with the model instead of being appended here.
		models.add(model);
		try
		{
			// The cast expects the repository entity to be a ConditionActionSet; any other entity
			// type raises ClassCastException.
			ConditionActionSet mdCAS = (ConditionActionSet) metadataObject.getRepositoryEntity();
			
			List<Action> actions = mdCAS.getActions();
			for(Action action : actions)
			{
				// Each action is identified by its FQID, a slash and its metadata type, so FQID
				// "X" with type "T" gives "X/T", and it is tagged with 219L and "D"; an empty
				// action list adds nothing.
				relationshipUtil.addRelationship(model, action.getFQID() + "/" + action.getCMetadataType(), action.getName(), 219L, "D");
			}
			
			Condition condition = mdCAS.getAssociatedCondition();
			// A set with no associated condition gets no condition relationship, and no error is
			// raised.
			if(condition != null)
			{
				// The condition is first wrapped as a MetadataInterface by the repository's
				// server, so it is passed in the same form as metadataObject, tagged with 220L.
				MetadataInterface mi = metadataObject.getRepository().getServer().factoryProcess(condition);
				relationshipUtil.addRelationship(model, mi, 220L, "D");
			}
		}
		catch(RemoteException e)
		{
			// RemoteException, MdException and ServiceException are each wrapped alike, so none of
			// them reaches the caller as a RelationshipException.
			throw new ContentRuntimeException(e);
		}
		catch(MdException e)
		{
			throw new ContentRuntimeException(e);
		}
		catch(ServiceException e)
		{
			throw new ContentRuntimeException(e);
		}
		
		return models;
	}
}
