/*
 * Adjusts lookup results for worktables so that each embeddable one names its owning job as its
 * parent. constructTemplate asks for a worktable's source and target classifier maps, each map's
 * steps, each step's activities and each activity's jobs, among other associations.
 * populateDescriptor takes the base class's descriptor and relabels it. It then passes whichever
 * classifier-map list is present to findJob, which follows the first entry at every level down to
 * a job.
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
 * Identifies the job associated with the worktable
 * 
 */
@Repository
public class WorktableLookupDAO extends EmbeddedObjectOMRLookupDAO
{

	@Override
	protected String constructTemplate(ObjectIdentity objectIdentity)
	{
		// The template is fixed; the identity argument is not read.
		return "<Templates>" +
						  "<Worktable>" +
						  "<SourceClassifierMaps/>" +
						  "<TargetClassifierMaps/>" +
						  "</Worktable>" +
						  "<ResponsibleParty><Persons /></ResponsibleParty>" +
						  "<ClassifierMap><Steps/></ClassifierMap>" +
						  "<Select><Steps/></Select>" +
						  "<TransformationStep><Activities/></TransformationStep>" +
						  "<TransformationActivity><Jobs/></TransformationActivity>" +
						  "</Templates>";
	}

	@Override
	protected ContentObjectDescriptor populateDescriptor(BrowseMetadata browse)
	{
		ContentObjectDescriptor descriptor = super.populateDescriptor(browse);
		// A null descriptor is passed straight back.
		if(descriptor != null)
		{
			ContentComponent comp = descriptor.getContentObject();
			// A non-embeddable component is returned without a new type name, code or parent.
			if(!(comp instanceof Embeddable))
				return descriptor;
			
			comp.setObjectTypeName("Worktable");
			// The type name and code 229L are set before the job search, so they remain even when
			// no job is found.
			comp.setObjectType(229L);
			
			//Set the parent ID
			BrowseMetadataInterface job = null;
			List<BrowseMetadataInterface> classifierMaps = (List<BrowseMetadataInterface>) browse.get("SourceClassifierMaps");
			// Source maps take priority; target maps are read only when the source list is null or
			// empty, not when source maps exist but lead to no job.
			if(classifierMaps != null && !classifierMaps.isEmpty())
			{
				job = findJob(classifierMaps);
			}
			else
			{
				classifierMaps = (List<BrowseMetadataInterface>) browse.get("TargetClassifierMaps");
				if(classifierMaps != null && !classifierMaps.isEmpty())
				{
					job = findJob(classifierMaps);
				}
			}
			if(job != null)
			{
				// The parent id has the same form as the job lookup uses: repository id, a slash
				// and native type under type code 164L, so "R" and "N" give "R/N".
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
	private BrowseMetadataInterface findJob(List<BrowseMetadataInterface> classifierMaps)
	{
		BrowseMetadataInterface job = null;
		
		// classifier map
		BrowseMetadataInterface cm = classifierMaps.get(0);

		//Steps
		List<BrowseMetadataInterface> steps = (List<BrowseMetadataInterface>) cm.get("Steps");
		if(steps != null && !steps.isEmpty())
		{
			// Only the first step, activity and job are used at each level; if any list is missing
			// or empty, null is returned and no parent is set.
			BrowseMetadataInterface step = steps.get(0);
		
			//Activities
			List<BrowseMetadataInterface> activities = (List<BrowseMetadataInterface>) step.get("Activities");
			if(activities != null && !activities.isEmpty())
			{
				BrowseMetadataInterface activity = activities.get(0);
				
				//Job
				List<BrowseMetadataInterface> jobs = (List<BrowseMetadataInterface>) activity.get("Jobs");
				if(jobs != null && !jobs.isEmpty())
				{
					job = jobs.get(0);
				}				
			}
		}
		
		return job;
	}

}
