/*
 * Reports the relationships of a generated transform by delegating the real work to
 * PromptContentUtil. getTemplate gives the base class an XML template that covers a Prototype's
 * documents, notes and prompts and a Prompt's value sources and referenced prompts.
 * loadRelationships returns the incoming model followed by the prompt models that the utility
 * builds from the metadata object. Spring must inject the utility through setPromptContentUtil
 * before loadRelationships is called.
 */
package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.dao.omr.BaseOMRRelationshipDAO;
import com.ralnoro.svcs.resource.platform.prompt.dao.util.PromptContentUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Identifies child data objects that participate in a relationships
 * 
 */
@Repository
public class GeneratedTransformRelationshipDAO extends BaseOMRRelationshipDAO<MetadataInterface>
{
	private static final String TEMPLATE           = "<Templates>"
		+                      "<Prototype>"
		+                      "<Documents/>"
		+                      "<Notes/>"
		+                      "<Prompts/>"
		+                      "</Prototype>"
		+                      "<Prompt>"
		+                      "<ValueSources/>"
		+                      "<ReferencedPrompts/>"
		+                      "</Prompt>"
		+                      "</Templates>";
	
	/**
	 * Stays null until Spring calls the setter, and loadRelationships dereferences it without a
	 * check.
	 */
	private PromptContentUtil promptContentUtil;
	
	@Autowired
	public void setPromptContentUtil(PromptContentUtil promptContentUtil)
	{
		this.promptContentUtil = promptContentUtil;
	}
	
	@Override
	protected String getTemplate()
	{
		return TEMPLATE;
	}
	
	@Override
	protected List<RelationshipModel> loadRelationships(RelationshipModel model, MetadataInterface metadataObject) throws RelationshipException
	{
		List<RelationshipModel> models = new ArrayList<RelationshipModel>();
		// The order matters: the input model stays first, ahead of every embedded prompt model.
		models.add(model);
		
		List<RelationshipModel> embeddedPromptModels = promptContentUtil.addPromptRelationships(metadataObject, model);
		// The utility's list is appended as it is; if it is empty, only the input model is
		// returned.
		models.addAll(embeddedPromptModels);
		
		return models;
	}
	
}
