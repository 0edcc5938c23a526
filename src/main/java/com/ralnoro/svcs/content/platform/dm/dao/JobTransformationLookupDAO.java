/*
 * Adjusts lookup results for embedded transformation activities so that each one points at its
 * owning job. constructTemplate asks for a TransformationStep's Activities and each
 * TransformationActivity's Jobs. populateDescriptor lets the base class build the descriptor,
 * relabels an embeddable component, and then uses findJob to set the component's parent id from
 * the first job found along that chain.
 */
package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.services.information.browse.BrowseMetadata;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.svcs.common.client.Embeddable;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.lookup.dao.omr.EmbeddedObjectOMRLookupDAO;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Identifies the job associated with the transformation step
 * 
 */
@Repository
public class JobTransformationLookupDAO extends EmbeddedObjectOMRLookupDAO
{

	@Override
	protected String constructTemplate(ObjectIdentity objectIdentity)
	{
		// The same template is returned for every identity; the argument is not read.
		return "<Templates><TransformationStep><Activities/></TransformationStep>" +
		                  "<TransformationActivity><Jobs/></TransformationActivity></Templates>";
	}

	@Override
	protected ContentObjectDescriptor populateDescriptor(BrowseMetadata browse)
	{
		ContentObjectDescriptor descriptor = super.populateDescriptor(browse);
		// A null descriptor from the base class is returned unchanged.
		if(descriptor != null)
		{
			ContentComponent comp = descriptor.getContentObject();
			// A non-embeddable component keeps the type name and code the base class gave it.
			if(!(comp instanceof Embeddable))
				return descriptor;
			
			// The type name and code 228L are applied even when no job is found below.
			comp.setObjectTypeName("JobTransformation");
			comp.setObjectType(228L);
			
			//Set the parent ID
			BrowseMetadataInterface job = findJob(browse);
			if(job != null)
			{
				// The parent id is the job's repository id, a slash and its native type, so "R"
				// and "N" give "R/N", under the fixed type code 164L.
				String id = job.getReposId() + "/" + job.getNativeType();
				ObjectIdentity jobIdentity = new ObjectIdentity(164L, id);
				((Embeddable)comp).setParentId(jobIdentity);
			}
		}
		
		return descriptor;
	}
	
	/*
	 * Find the job from the hierarchy
	 */
	private BrowseMetadataInterface findJob(BrowseMetadataInterface browse)
	{
		BrowseMetadataInterface job = null;
		
		//TransformationActivity
		List<BrowseMetadataInterface> activities = (List<BrowseMetadataInterface>) browse.get("Activities");
		if(activities != null && !activities.isEmpty())
		{
			// Only the first activity, and below it the first job, are used; null comes back when
			// either list is missing or empty.
			BrowseMetadataInterface activity = activities.get(0);
			
			//Job
			List<BrowseMetadataInterface> jobs = (List<BrowseMetadataInterface>) activity.get("Jobs");
			if(jobs != null && !jobs.isEmpty())
			{
				job = jobs.get(0);
			}
		}
		
		return job;
	}

}
