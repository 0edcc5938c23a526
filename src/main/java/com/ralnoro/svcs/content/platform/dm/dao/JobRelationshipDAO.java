/*
 * Builds the relationship models for one job's metadata: the job's own model, plus extra models
 * for its steps, target and work tables, columns, prompts and documents. getMetadataObject loads
 * the job through the information service using TEMPLATE, so the associations the walk reads come
 * back with it. loadRelationships then goes through the job's activities and steps and calls
 * helper methods that append to one shared model list. They also record ids in one shared set, so
 * a step, a step prompt or a work table reached twice is expanded only once. Remote and metadata
 * errors are wrapped into runtime or relationship exceptions.
 */
package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.metadata.remote.AbstractPrompt;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.ConditionActionSet;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.Feature;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.util.OMRRepositoryKey;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentRuntimeException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipUtil;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.dao.omr.BaseOMRRelationshipDAO;
import com.ralnoro.svcs.resource.platform.prompt.dao.util.PromptContentUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that specializes the OMR relationship base class for jobs, supplying the
 * load template, the metadata lookup and the relationship walk.
 */
@Repository
public class JobRelationshipDAO extends BaseOMRRelationshipDAO<MetadataInterface> {

	/**
	 * Names, per metadata type, the associations to load along with each object. getMetadataObject
	 * passes it as the OMR template and getTemplate returns it, so the lists the walk below reads
	 * (activities, steps, transformations, classifier targets and sources, feature maps, columns,
	 * prompts) are part of the loaded graph.
	 */
	private static final String TEMPLATE = "<Templates><Job><JobActivities/><Prompts/><Documents/><TransformationSources/></Job><ClassifierMap><ClassifierTargets/><ClassifierSources/><FeatureMaps/><SourceSpecifications/><Prompts/></ClassifierMap><Select><ClassifierTargets/><ClassifierSources/><FeatureMaps/><Prompts/></Select><SyncStep><Transformations/></SyncStep><TransformationActivity><Steps/></TransformationActivity><TransformationStep><Transformations/><SourceTransformations/><TargetTransformations/><PropertySets/><Documents/><Prompts/><ConditionActionSets/></TransformationStep><FeatureMap><FeatureSources/><FeatureTargets/></FeatureMap><PropertySet><SetProperties/></PropertySet><WorkTable><Columns/></WorkTable><Prompt><ValueSource/><ReferencedPrompts/></Prompt></Templates>";

	/**
	 * Injected by setter; loadRelationships uses it before anything else, so it must be set before
	 * the first load.
	 */
	private PromptContentUtil promptContentUtil;

	@Autowired
	public void setPromptContentUtil(PromptContentUtil promptContentUtil) {
		this.promptContentUtil = promptContentUtil;
	}

	@Override
	protected String getTemplate() {
		return TEMPLATE;
	}
	

	/**
	 * Returns a list whose first element is the given job model, followed by every extra model
	 * created while walking the job; relationships are added to whichever model is the source of
	 * each link.
	 */
	protected List<RelationshipModel> loadRelationships(RelationshipModel model, 
			MetadataInterface metadataObject) throws RelationshipException {
		List<RelationshipModel> models = new ArrayList<RelationshipModel>();
		// Holds resource ids already given their own model; it is shared with the helpers so
		// steps, prompts and work tables are not modeled twice.
		Set<String> modeledObjects = new HashSet<String>();
		
		
		models.add( model );
		
		try {
			
			// Assumes the repository entity behind this interface is a Job; any other type fails
			// the cast.
			Job mdJob = (Job) metadataObject.getRepositoryEntity();
			
			// Prompt models built by the shared prompt helper are kept, and their ids are recorded
			// in the shared set before the step walk starts.
			List<RelationshipModel> embeddedPromptModels = promptContentUtil.addPromptRelationships(metadataObject, model);
			for (RelationshipModel relationshipModel : embeddedPromptModels) {
				models.add( relationshipModel );
				modeledObjects.add( relationshipModel.getResource().getId() );
			}
			
			List<Root> sourceList = mdJob.getTransformationSources();
			for(Root object : sourceList)			
			{
				// Only ClassifierMap sources whose public type matches StoredProcess, ignoring
				// case, are linked, with type "A" and the fixed object type 52; any other source
				// is ignored.
				if (object instanceof ClassifierMap && ((ClassifierMap)object).getPublicType().compareToIgnoreCase("StoredProcess") == 0 )
					{
					addRelationship(model,(PrimaryType)object,"A",null,52 /*SAP_ClassifierMapStoredProcess*/);
					}
			}

			List<TransformationActivity> activityList = mdJob.getJobActivities();
			for(TransformationActivity ta : activityList)
			{
				List<TransformationStep> tsList = ta.getSteps();
				for(TransformationStep ts : tsList)
				{
					// Every step gets a link from the job model, even when it was already modeled;
					// the resource id of the returned relationship decides whether the step is
					// expanded.
					Relationship jobtoStepRelationship = addRelationship(model,ts,"I",null, 228);
					Resource tsResource = jobtoStepRelationship.getResource();
					// A step reached through more than one activity is expanded only on the first
					// visit.
					if (! modeledObjects.contains(tsResource.getId())) {
						modeledObjects.add( tsResource.getId() );
						RelationshipModel tsModel = new RelationshipModel(tsResource);
						models.add(tsModel);
						
						// Prompts on the step are modeled first, then condition action sets are
						// linked to their prototypes.
						addPromptRelationships(models, ts, tsModel, modeledObjects);
						
						addConditionActionSetRelationships(ts,tsModel,modeledObjects);

						List<Transformation> transList = ts.getTransformations();
						for(Transformation trans : transList)
						{
							// Only ClassifierMap and Select transformations are examined, and both
							// are then handled through the ClassifierMap interface.
							if ("ClassifierMap".equals(trans.getCMetadataType()) || "Select".equals(trans.getCMetadataType())) {
								addPromptRelationships(models, trans, tsModel, modeledObjects);
								
								List<CMetadata> cmTargetList = ((ClassifierMap)trans).getClassifierTargets();
								for(CMetadata object : cmTargetList) {
									// Physical and external target tables get a model of their own
									// that does not hold the primary resource, and the link runs
									// from the table to the step with "D", so the table points at
									// the step that writes it.
									if ( "PhysicalTable".equals( object.getCMetadataType() ) ||
										 "ExternalTable".equals( object.getCMetadataType() ) ) {
										Resource targetTblRes = getNewResource(object);
										RelationshipModel targetTableModel = new RelationshipModel( targetTblRes );
										targetTableModel.setContainsPrimaryResource( false );
										models.add( targetTableModel );
										addRelationship(targetTableModel,ts,"D",null, 228 /* SAS_TransformationStep */);							
									}
									// A work table target is linked from the job model with "I"
									// and its columns and writing steps are added once through
									// addWorktableColumns.
									if ( "WorkTable".equals( object.getCMetadataType() ) ) {
										addRelationship(model,(PrimaryType)object,"I",null, 229 /* SAS_WorkTable*/);
										
										addWorktableColumns(models,(PhysicalTable)object, modeledObjects);
									}
								}
								List<CMetadata> cmSourceList = ((ClassifierMap)trans).getClassifierSources();
								for(CMetadata object : cmSourceList) {
									// Sources are linked from the step model with "D" and a fixed
									// object type per table kind; a work table source is also
									// linked from the job model with "I".
									if ( "PhysicalTable".equals( object.getCMetadataType() ) ) {
										addRelationship(tsModel,(PrimaryType)object,"D",null, 32 /*SAS_PhysicalTable*/);
									} else if ( "ExternalTable".equals( object.getCMetadataType() ) ) {
										addRelationship(tsModel,(PrimaryType)object,"D",null, 223 /*SAS_ExternalTable*/);
									} else  if ( "WorkTable".equals( object.getCMetadataType() ) ) {
										addRelationship(tsModel,(PrimaryType)object,"D",null, 229 /*SAS_WorkTable*/);				
										addRelationship(model,(PrimaryType)object,"I",null, 229 /* SAS_WorkTable*/);				
									}
								}

								// Feature maps are skipped for transformations whose role is
								// ModelScoring or MiningResults, ignoring case.
								if( (!trans.getTransformRole().equalsIgnoreCase("ModelScoring"))
									&& (!trans.getTransformRole().equalsIgnoreCase("MiningResults")) ) {
									processFeatureMaps(models,tsModel,(ClassifierMap)trans);
								}

								// Source specifications are linked only for the three public types
								// below, each with its own fixed object type; anything else, or
								// anything that is not a PrimaryType, is ignored.
								List<CMetadata> cmSourceSpecList = ((ClassifierMap)trans).getSourceSpecifications();
								for(CMetadata object : cmSourceSpecList) {
									if ( object instanceof PrimaryType ) {
										String publicType = ((PrimaryType) object).getPublicType();
										if ( "MiningResults".equalsIgnoreCase( publicType ) ) {
											addRelationship(tsModel,(PrimaryType)object,"D",null, 186 /* SAS_StatisticsResults */);               
										} else if ( "BusinessRuleFlow".equalsIgnoreCase( publicType ) ) {
										   addRelationship(tsModel,(PrimaryType)object,"D",null, 188 /* SAS_BusinessRule_fl2 */);               
										} else if ( "DecisionLogic".equalsIgnoreCase( publicType ) ) {
										   addRelationship(tsModel,(PrimaryType)object,"D",null, 232 /* com.ralnoro.entity.ArcDMModelScoring */);               
										}
									}
								}
							}
						}
							// Queue writers are linked from their source transformations,
							// queue readers to their target transformations.
							if ( ts.getTransformRole().equalsIgnoreCase("QueueWriter:HIDE")
								|| ts.getTransformRole().equalsIgnoreCase("IBMWSQWriter:HIDE") ) {
								List<PrimaryType> trTransList = ts.getSourceTransformations();
								for(PrimaryType object : trTransList) {
									// Each source transformation of a writer gets its own model
									// without the primary resource, linked to the step with "D".
									Resource queueRes = getNewResource(object);
									RelationshipModel queueResModel = new RelationshipModel(queueRes);
									queueResModel.setContainsPrimaryResource( false );
									models.add( queueResModel );
									addRelationship(queueResModel,ts,"D",null, 228 /* SAS_TransformationStep */);							
								}
							} else if ( ts.getTransformRole().equalsIgnoreCase("QueueReader:HIDE")
								|| ts.getTransformRole().equalsIgnoreCase("IBMWSQReader:HIDE") ) {
									List<PrimaryType> srTransList = ts.getTargetTransformations();
									for(PrimaryType object : srTransList) {
										// Passing -1 makes addRelationship look up the object type
										// from each target's public type.
										addRelationship(tsModel,object,"D",null, -1);
									}
							}
							
							// The role checks below only run for a non-empty role; a step can
							// match more than one of them, since they are separate if statements.
							if (! ( ts.getTransformRole().isEmpty() )) {
								String transRoleofStep = ts.getTransformRole();
								// For an HPF step, only the first document whose text role is
								// HPFOUTPUT gets a model, because the loop breaks after it.
								if ( transRoleofStep.equalsIgnoreCase("HPF")) {
									List <Document> lDocs = ts.getDocuments();
									for (Document doc : lDocs ) {
										if (doc.getTextRole().equalsIgnoreCase("HPFOUTPUT")) {
											Resource docRes = getNewResource(doc);
											RelationshipModel docModel = new RelationshipModel(docRes);
											docModel.setContainsPrimaryResource( false );
											models.add( docModel );
											addRelationship(docModel,ts,"D",null, 228 /* SAS_TransformationStep */);							
											break;
										}
									}
								}
								// Links the step to the prototype found through its Class
								// property; when no prototype is found nothing is added.
								if ( transRoleofStep.equalsIgnoreCase("TransformationStep2")) {
									Prototype prototype = getGeneratedTransform(ts);
                                    if (prototype != null) {
                                        addRelationship(tsModel, prototype, "A", null, -1);
                                    } 
								}
								// Only the first transformation of the step is checked, and it is
								// linked with "D" only when its public type is Job.
								if ( transRoleofStep.equalsIgnoreCase("com.ralnoro.wadmin.visuals.sasJob") && (transList != null) && !transList.isEmpty()) {
									Transformation jobTrans = transList.get(0);
									if (jobTrans.getPublicType().equalsIgnoreCase("Job")) {
                                        addRelationship(tsModel, jobTrans, "D", null, -1);
									}
								}
						 	}
					}					
				}
			}
			
			// The job model stays first in the list; the other models follow in the order the walk
			// created them.
			return models;
		} catch (RemoteException e) {
			throw new ContentRuntimeException(e);
		} catch (MdException e) {
			throw new ContentRuntimeException(e);
		}
	}


	/**
	 * Builds a resource whose type id comes from the object type service for a PrimaryType's
	 * public type, or -1 for other objects or unknown types; the id is the identity id, for
	 * example an object with id X and type PhysicalTable gives X/PhysicalTable.
	 */
	private Resource getNewResource(CMetadata object) throws RemoteException {
		long resType=-1;
		ObjectType objType = null;
		if(object instanceof PrimaryType)
		    objType = objectTypeService.getTypeByName(((PrimaryType)object).getPublicType());
		if( null != objType ) {
		    resType = objType.getId();
		}
		
		return new Resource(object.getName(), resType, getIdentityId(object));
	}


	/**
	 * Condition action sets without a prototype are skipped; each one that has a prototype is
	 * linked from the step model with "A" and a type looked up by name.
	 */
	private void addConditionActionSetRelationships(TransformationStep ts,
			RelationshipModel tsModel, Set<String> modeledObjects) throws RemoteException, MdException, RelationshipException {
		List<ConditionActionSet> caTsSets = ts.getConditionActionSets();
		for(ConditionActionSet cas : caTsSets) {
			ConditionActionSet protoCas = cas.getPrototypeConditionActionSet();
			if(protoCas != null) {
				addRelationship(tsModel,protoCas,"A",null,-1);					
			}
		}
	}

	/**
	 * For each feature map, target columns get models linked to the map's source columns; a null
	 * or empty list returns without adding anything.
	 */
	private void processFeatureMaps(List<RelationshipModel> models, RelationshipModel tsModel, ClassifierMap trans) throws RemoteException, MdException, RelationshipException {
		List<FeatureMap> alFMaps = trans.getFeatureMaps();
		if (alFMaps == null || alFMaps.isEmpty())
		{
			return;
		}
		for(FeatureMap featureMap : alFMaps)
		{	
			
			List<Feature> alFTargets = featureMap.getFeatureTargets();
			List<Feature> alFSources = featureMap.getFeatureSources();
			String transformRole = featureMap.getTransformRole();
			// For a lookup map, the feature maps among its transformation sources and targets are
			// processed first, then the map's own targets and sources as for any other map.
			if (transformRole.equalsIgnoreCase("lookup"))
			{
				List<CMetadata> alTransSources = featureMap.getTransformationSources();
				for(CMetadata lookupFM : alTransSources)
				{
					if (lookupFM instanceof FeatureMap)
					{
						List<Feature> alLookupTargets = ((FeatureMap)lookupFM).getFeatureTargets();
						List<Feature> alLookupSources = ((FeatureMap)lookupFM).getFeatureSources();
						addTargetColumnRelationships(models,alLookupTargets,alLookupSources);
					}
				}				
				List<CMetadata> alTransTargets = featureMap.getTransformationTargets();
				for(CMetadata lookupFM : alTransTargets)
				{
					if (lookupFM instanceof FeatureMap)
					{
						List<Feature> alLookupTargets = ((FeatureMap)lookupFM).getFeatureTargets();
						List<Feature> alLookupSources = ((FeatureMap)lookupFM).getFeatureSources();
						addTargetColumnRelationships(models,alLookupTargets,alLookupSources);
					}
				}				
			}
			addTargetColumnRelationships(models,alFTargets,alFSources);
		}
	}
	
	
	/**
	 * Every Column target gets a new model, with no check against models already created, and
	 * every Column source is linked from it with "D". For example, 2 target columns and 3 source
	 * columns give 2 models and 6 relationships; features that are not Columns are skipped on both
	 * sides.
	 */
	private void addTargetColumnRelationships(List<RelationshipModel> models, List<Feature> alFTargets, List<Feature> alFSources) throws RelationshipException, RemoteException {
		for(Feature targetColumn : alFTargets)
		{
			if (targetColumn instanceof Column)
			{
				Resource targetColumnRes = new Resource(targetColumn.getName(), getTypeByName(targetColumn), getIdentityId(targetColumn));
				RelationshipModel targetColumnModel = new RelationshipModel(targetColumnRes);
				models.add( targetColumnModel );
				for(Feature sourceColumn : alFSources)
				{
					if (sourceColumn instanceof Column)
					{
						addColumnRelationship(targetColumnModel,(Column)sourceColumn,"D");
					}
				}	
			}
		}
	}


	/**
	 * Forms the resource id used throughout, the metadata id and type joined by a slash, such as
	 * X/Column for a column with id X; the shared id set and the work table check compare ids in
	 * this form.
	 */
	private String getIdentityId(CMetadata object) throws RemoteException {
		return object.getId() + "/" + object.getCMetadataType();
	}

	
	/*
	 * Adds a relationship from the primary resource in the model to the
	 * specified object.
	 * If the  name parameter is null, the name of the 
	 * specified object is used. 
	 * If the objectType is -1, getTypeByName is used
	 */
	private Relationship addRelationship(RelationshipModel model,
			PrimaryType object, String relationshipType,String name, long objectType) throws RelationshipException {
		try 
		{
			if (objectType == -1 )
				objectType = getTypeByName(object);
			if (name == null)
				name = object.getName();
			// The identity id becomes the resource id of the linked object, and the returned
			// relationship exposes that resource to callers that read or tag it.
			return relationshipUtil.addRelationship(model, 
					getIdentityId(object), 
					name,
					objectType, 
					relationshipType);
			
		} catch (RemoteException e) {
			// Remote failures during type lookup or naming surface as unchecked
			// ContentRuntimeException.
			throw new ContentRuntimeException(e);
		}
	}

	/**
	 * Returns -1 for an empty public type or one that the type service does not know. An
	 * "Embedded:" prefix is removed before lookup, so "Embedded:Column" is looked up as "Column".
	 */
	private long getTypeByName(PrimaryType object) throws RemoteException {
		long objectType = -1;
		String publicType = object.getPublicType();
		if(publicType.length() == 0)
			return objectType;
		if (publicType.length() > 0 ) {
			if(publicType.startsWith("Embedded:"))  {
				// Everything after the first colon is kept, so "Embedded:Column" becomes "Column".
				publicType = publicType.substring(publicType.indexOf(":")+1);
			}
		}
		ObjectType type = objectTypeService.getTypeByName(publicType);
		return type == null ? objectType : type.getId();
	}

	/**
	 * Links a column with a looked-up type, then marks the linked resource as embedded when the
	 * column's public type starts with "Embedded:", for example "Embedded:Column".
	 */
	private Relationship addColumnRelationship(RelationshipModel model,
			Column col,String relType) throws RelationshipException, RemoteException 
	{
		Relationship relationship = addRelationship(model,col,relType,null, -1);
		String publicType = col.getPublicType();
		if (publicType.startsWith("Embedded:")) {
			Resource colResource = relationship.getResource();
			if (colResource != null) {
				colResource.setAttribute(RelationshipUtil.RESOURCE_ATTRIBUTE_EMBEDDED,
						RelationshipUtil.ATTRIBUTE_VALUE_TRUE);
			}
		}
		
		return relationship;
	}

	/**
	 * Models a work table once, with the fixed type 229. It links each column with the given "I"
	 * type and links each step of every classifier map that targets the table with "D", using the
	 * step's name.
	 */
	private void addWorktableColumns(List<RelationshipModel> models, PhysicalTable object, Set<String> modeledObjects) throws RemoteException, MdException, RelationshipException {
		String worktableId = getIdentityId(object);
		if (! modeledObjects.contains( worktableId ) ) {
			modeledObjects.add( worktableId );
			Resource worktable = new Resource(object.getName(), 229 /* SAS_WorkTable */, worktableId);
			RelationshipModel wtModel = new RelationshipModel(worktable);
			wtModel.setContainsPrimaryResource( false );
			models.add(wtModel);
			List<Column> colList = object.getColumns();
			for (Column col : colList) {
				addColumnRelationship(wtModel, col,"I");	
			}
			List<ClassifierMap> trgCMS = object.getTargetClassifierMaps();
			for(ClassifierMap cm : trgCMS)
			{
				List<TransformationStep> steps = cm.getSteps();
				for(TransformationStep step : steps)
				{
					addRelationship(wtModel,step,"D",step.getName(), 228 /* SAS_TransformationStep */); 
				}
			}			
		}
	}


	/**
	 * Prompts already in the shared set are skipped, as are prompts whose type is unknown and
	 * prompts with neither value sources nor referenced prompts; the rest get a model linked from
	 * the given model with "I".
	 */
	private void addPromptRelationships(List<RelationshipModel> models, Root mdObject, RelationshipModel model, Set<String> modeledObjects) 
    		throws RelationshipException
	{
    	try {
            @SuppressWarnings(value = { "unchecked" } )
            List<AbstractPrompt> prompts = mdObject.getPrompts();
            if (!prompts.isEmpty())
            {
                for (AbstractPrompt prompt : prompts)
                {
            		if (! modeledObjects.contains( getIdentityId(prompt) )) {
            			boolean isEmbedded = false;
                        String publicType = prompt.getPublicType();
            			// A null public type is passed to the lookup unchanged; an "Embedded:"
            			// prefix is removed and the prompt is later marked embedded.
            			if (publicType!=null && publicType.startsWith("Embedded:")) 
            			{
            				publicType = publicType.substring("Embedded:".length());
            				isEmbedded = true;
            			}
            			ObjectType type = objectTypeService.getTypeByName(publicType);
                        if ( type != null) {
                        	RelationshipModel promptModel = null;
                            List<PrimaryType> valueSources = prompt.getValueSources();
                            List<PrimaryType> sharedPrompts = prompt.getReferencedPrompts();
                        	// The prompt model is only created here, so the loops below are
                        	// reached only after it exists.
                        	if (! (valueSources.isEmpty() && sharedPrompts.isEmpty()) ) {
                        		Relationship promptRelationship = addRelationship(model, prompt,"I", null, type.getId());
        	                    	Resource promptResource = promptRelationship.getResource();
        	                    	promptModel = new RelationshipModel(promptResource);
                        		models.add( promptModel );
                    		modeledObjects.add( promptResource.getId() );
        	                    	if (isEmbedded) {
        	                    		promptResource.setAttribute(RelationshipUtil.RESOURCE_ATTRIBUTE_EMBEDDED,
        	                    			RelationshipUtil.ATTRIBUTE_VALUE_TRUE);
        	                    	}
                        	} else {
                        		continue;
                        	}
                        	for (PrimaryType valueSource : valueSources)
                        	{
                        		// For a ClassifierMap value source, its classifier sources are
                        		// linked instead of the map itself, and continue skips the map.
                        		if (valueSource instanceof ClassifierMap)
                        		{
                                    @SuppressWarnings(value = { "unchecked" } )
                        			List<Root> vsList = ((ClassifierMap)valueSource).getClassifierSources();
                    				for (Iterator<Root> iterator = vsList.iterator(); iterator.hasNext();) {
	                        			Root root = iterator.next();
	                        			if( root instanceof PrimaryType ) {
		                				    long vsType = getTypeByName((PrimaryType)root);
		                				    // Sources whose type lookup gives -1 are left out
		                				    // rather than linked with an unknown type.
		                				    if( vsType > -1 ) {                			
		                					    addRelationship(promptModel,(PrimaryType)root,"D",null, vsType);
		                				    }
	                				    }
                    				}
	                				continue;
                        		}
        						long vsType = getTypeByName(valueSource);
        						if( vsType > -1 ) {                			
        							addRelationship(promptModel,valueSource,"D",null, vsType);
        						}
                        	}
            				// Referenced prompts are linked from the prompt model with "D" when
            				// their type is known.
            				for (PrimaryType sharedPrompt : sharedPrompts) {
								long otType = getTypeByName(sharedPrompt);
								if( otType > -1 ) {
									addRelationship(promptModel,sharedPrompt,"D",null, otType);
								}
							}
                        }                	
            		}
                }
            }
        } catch (RemoteException e) {
        	// Both failure kinds become RelationshipException carrying the localized message and
        	// the cause.
        	throw new RelationshipException(e.getLocalizedMessage(), e);
        } catch (MdException e) {
        	throw new RelationshipException(e.getLocalizedMessage(), e);
        }
         
    }
	
	
    /*
     * Finds the prototype whose "Class" property matches the step's "Class"
     * property, preferring one in the step's repository and then one that is
     * not in a project repository.
     */
    private static Prototype getGeneratedTransform(TransformationStep step) throws RemoteException, MdException
    {
    	Prototype returnValue = null;
    	
    	String guid = null;
    	
		List<Property> tsProps = step.getProperties();
        // Stops at the first property named Class; its default value is the key used to find
        // matching prototype properties.
        for (Iterator<Property> iterator = tsProps.iterator(); iterator.hasNext() && guid == null;) {
			Property property = iterator.next();
			if ("Class".equals(property.getPropertyName()))
			{
				guid = property.getDefaultValue();
				break;
			}
		}
    	
		MdObjectStore mdStore = step.getObjectStore();
		
		// A step without a Class property yields null and no repository query is made.
		if ( guid != null )
		{
			
	    	String strReposID = mdStore.getFactory().getOMIUtil().getFoundationReposID();
			// Query properties to find the property we're looking for
			int flags = 268452236;
				
	    	// Selects Property objects in the foundation repository named Class with the same
	    	// default value, and the template loads the objects each property belongs to.
	    	String options = "<XMLSELECT search=\"*[@Name='Class' and @DefaultValue='"+guid+"']\"/>";
	    	String template = "<Templates><Property><AssociatedObject/></Property></Templates>";
	    	List<Property> usedProperties = (List<Property>) mdStore.getFactory().getOMIUtil().getMetadataObjectsSubset(mdStore, strReposID, "Property", flags, template+options, false);
	    	List<Prototype> lFoundPrototypes = new ArrayList<Prototype>();
			for (Property usedProperty : usedProperties)
	    	{
				List associatedObjs = usedProperty.getAssociatedObjects();
	            for (Object assocObj : associatedObjs) {
	                if( assocObj instanceof Prototype)
	                	lFoundPrototypes.add( (Prototype) assocObj );
	            }
			}
			// One match is returned as is. With several, for example three where none is in the
			// step's repository and only the second is outside a project repository, the second is
			// returned; with none, null is returned.
			if (lFoundPrototypes.size()==1) {
				returnValue = lFoundPrototypes.get(0);
			} else if ( lFoundPrototypes.size() > 1) {
				for ( Iterator<Prototype> reposIterator = lFoundPrototypes.iterator(); reposIterator.hasNext() && returnValue == null; ) {
					Prototype pPossible = reposIterator.next();
					String reposId = step.getRepositoryID();
					if (reposId.equals(pPossible.getRepositoryID())) {
						returnValue = pPossible;
					}
				}
				if (returnValue == null) {
					for ( Iterator<Prototype> nonProjectIterator = lFoundPrototypes.iterator(); nonProjectIterator.hasNext() && returnValue == null; ) {
						Prototype pPossible = nonProjectIterator.next();
						String pReposId = pPossible.getObjectStore().getFactory().getOMIUtil().getReposIdFromMetadataObject(pPossible);
						if (! pPossible.getObjectStore().getFactory().getRepositoryUtil().isProjectType(pReposId) ) {
							returnValue = pPossible;
						}
					}
				}
			}
		} 
    	return returnValue;
    }
    
	/**
	 * Parses the identity id into metadata id and type, then searches by Id with TEMPLATE so the
	 * associations the walk needs are loaded along with the object.
	 */
	protected MetadataInterface getMetadataObject(ServerInterface server, ObjectIdentity objectIdentity) 
				throws ObjectNotFoundException {
		try {
			
			InformationServiceInterface service = metadataTemplate.getInformationService();
			
			OMRRepositoryKey reposKey = new OMRRepositoryKey(objectIdentity.getId());
			
			String id = reposKey.getId();
			String type = reposKey.getType();
			
			Filter filter = new Filter("Id",0,id);
			filter.setOMRFlags(67633664);
			filter.setType(type);
				
			

			filter.setOMRTemplate(TEMPLATE);		
			
			List<MetadataInterface> miList = service.search(metadataTemplate.getUserContext(), filter);
			MetadataInterface mi = null;
			

			// When the search returns several objects only the first is used; an empty result
			// raises ObjectNotFoundException below.
			if (miList.size()>0)
			{
				mi = miList.get(0);
			}
			
    		if (mi == null) {
    			throw new ObjectNotFoundException("Metadata object not found: " + objectIdentity, objectIdentity.getId());
    		}

			return mi;
		}
		catch (ObjectNotFoundException e) {
			// Rethrown as is so the generic catch below does not turn a not-found into a
			// RuntimeException.
			throw e;
		}
		catch (Exception e) {
			// Any other failure becomes a RuntimeException whose message includes the id and the
			// original message.
			throw new RuntimeException("Exception getting metadata object: " + objectIdentity.getId() + " - " + e.getMessage());
    	}
	}	
}
