package com.ralnoro.metadata.logical.job;

import com.ralnoro.iom.SAS.IBinaryStream;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.logical.UtilMetadata;
import com.ralnoro.metadata.logical.UtilMisc;
import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.logical.externalfile.ExternalFileConnectionType;
import com.ralnoro.metadata.logical.library.LibraryConnectionType;
import com.ralnoro.metadata.logical.messagequeue.MessageQueueConnectionType;
import com.ralnoro.metadata.logical.server.AppServerConnectionType;
import com.ralnoro.metadata.logical.server.FilePathSubstitutionType;
import com.ralnoro.metadata.logical.server.OtherServerConnectionType;
import com.ralnoro.metadata.logical.table.TableConnectionType;
import com.ralnoro.metadata.promotion.AbstractImportListener;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ContentHandlerInterface;
import com.ralnoro.metadata.promotion.ContentHelper;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.metadata.promotion.StatusMessageUtil;
import com.ralnoro.metadata.promotion.SubstitutionInterface;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.services.TransportException;
import com.ralnoro.workspace.SCDType2Utilities;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.StringHolder;

/**
 * Job specific Import Listener.
 * 
 * This listener manages import of Job and SoftwareComponent (Job)
 * objects.
 */
public class JobImportListener extends AbstractImportListener
{
	/**
	 * Creates a new <code>JobImportListener</code> instance.
	 *
	 * @param typeInterface the import item type interface.
	 */
	public JobImportListener(TransportableTypeInterface typeInterface)
	{
		super(typeInterface);
	}

    /**
     * Returns the set of connection types used by this import listener.
     * 
     * @return the set of connection types.
     */
    public Class[] getConnectionTypes()
    {
        return CONNECTION_TYPES;
    }
	
    /**
     * Returns the set of substitution types used by this import listener.
     * 
     * @return the set of substitution types.
     */
	public Class[] getSubstitutionTypes()
	{
		return SUBSTITUTION_TYPES;
	}

    /** 
     * Request that this listener perform analysis across all import objects
     * before particular objects of this type are created.
     * 
     * @param operation the import operation.
     * @param items the import item for each obect of this type.
     * @return the notification return code.
     * @throws MetadataPromotionException this exception is thrown by called methods
     *         or if the import operaiton is forced to terminate due to significant errors.
     */
	public int analyzeObjectsToImport(ImportOperationInterface operation, List items)
		throws MetadataPromotionException
	{
        int iRC = 0;
        
        // Packages with a file version below 9200 get the extra job file content analysis before
        // the other steps.
        if ( operation.getPackageFileVersion() < 9200 )
        {
			m_manager.analyzeJobFileContentImport(this, operation, items);			
        }
        
        // disable "import" validation of the file path substitutions
        iRC = analyzeAndDisableValidations(operation, items, iRC);

        // Connection analysis runs last, and its code is ORed into the result.
        iRC |= m_manager.analyzeJobObjectConnectionsOnImport(this, operation, items);
		
        return iRC;
    }

    // disable server validation of the file path substitutions for jobs that carry content
	private int analyzeAndDisableValidations(ImportOperationInterface operation, List items, int iRC)
	{
		// fire an analyzing message for each item
	    int index = 1;
	    int count = items.size();
	    
		ContentHandlerInterface contentHandler = operation.getContentHandler();
				
		for (Iterator iterator = items.iterator(); iterator.hasNext();)
		{
			ImportItemInterface importItem = (ImportItemInterface)iterator.next();
			
			// The counter advances for every item, Job or not, so messages count against the full
			// list size.
			fireDisplayMessage(
				StatusMessageUtil.createAnalyzingMessage(
					importItem.getTypeInterface(),
					importItem.getName(),
					index++,
					count));
			
			// Only items whose public type is "Job" are examined. An item with a null type
			// interface gets the message only.
			if ( importItem.getTypeInterface() != null && "Job".equals(importItem.getTypeInterface().getPublicType()) )
			{
				// find the FilePath substitutions and void their server validation
				try
				{
					Map mapContentStreams =
						contentHandler.getBinaryContent(importItem.getID());
						
					// Jobs with no packaged content keep server validation of their FilePath
					// substitutions.
					if (mapContentStreams.isEmpty())
					{										
						continue;
					}
					else
					{
						List subs = importItem.getSubstitutions();
						if (subs != null)
						{
							Iterator iterSubs = subs.iterator();
							while (iterSubs.hasNext())
							{
								SubstitutionInterface subItem = (SubstitutionInterface) iterSubs.next();
								if ("FilePath".equals(subItem.getSubstitutionType().getSubstitutionTypeName()))
								{
									// Change copy of substitution indicate we should not perform server validation
									subItem.setOption(1, Boolean.FALSE);
								}						
							}
						}						
					}
				}
				catch (TransportException e)
				{
					// A read failure is logged with the external-file message and sets 8, and
					// analysis goes on with the next item.
					operation
						.getLogger()
						.error(
							UtilMisc.getMessage(
								RB.getStringResource("ExternalFileImportListener.ErrorRetrievingExternalFile.fmt"),
								e.getMessage()));

					iRC |= 8;
				}
				catch (IOException e)
				{
					operation
						.getLogger()
						.error(
							UtilMisc.getMessage(
								RB.getStringResource("ExternalFileImportListener.ErrorRetrievingExternalFile.fmt"),
								e.getMessage()));

					iRC |= 8;
				}
			}
		}

		return iRC;
	}	

	/** 
     * Request that particular objects of this type have their connection points
     * updated. 
     * 
     * @param operation the import operation.
     * @param items the import item for each object of this type.
     * @param connections the list of connections inherited for each object of this type.
     * @return the notification return code.
     * @throws MetadataPromotionException this exception is thrown by called methods
     *         or if the import operaiton is forced to terminate due to significant errors.
     */
    public int updateConnectionPoints(ImportOperationInterface operation, List items, List connections)
		throws MetadataPromotionException
    {
        // Both updates get the full current connection list, and their codes are ORed. A
        // RemoteException is rethrown wrapped, so a failure in the first update skips the second.
        int localRC = 0;

        try
        {
            localRC |= m_manager.updateMiningResultTables(
                operation,
                operation.getMetadataFactory(),
                operation.getConnectionManager().getConnections(true),
                connections);

            localRC |= m_manager.updateColumnAssociations(
                operation,
                operation.getMetadataFactory(),
                operation.getConnectionManager().getConnections(true),
                connections);
        }
        catch (RemoteException e)
        {
            throw new MetadataPromotionException(e);
        }

        return localRC;
    }
    
    /** 
     * Request that this listner import the physical content (if any)
     * for particular objects of this type. 
     * 
     * @param operation the import operation.
     * @param items the import item for each object of this type.
     * @return the notification return code.
     * @throws TransportException
     * @throws IOException
     */
	public int importContent(ImportOperationInterface operation, List items)
		throws TransportException, IOException
	{
		Log importLogger = operation.getLogger();
        ContentHandlerInterface contentHandler =
            operation.getContentHandler();
		int iRC = 0;
		// Groups queued content by server context, so each server is opened only once.
		final Map mapContentInfo = new HashMap();
		final int iNotSoftDLevel = 284;
		ImportItemInterface jobImportItem;
		Map mapContentStreams;

		// loop over each job and find content to import
		for (Iterator iterJobs = items.iterator(); iterJobs.hasNext();)
		{
			jobImportItem = (ImportItemInterface) iterJobs.next();
			mapContentStreams =
				contentHandler.getBinaryContent(jobImportItem.getID());

			// Jobs packaged without binary content are skipped without any message.
			if (mapContentStreams.isEmpty())
				continue;

			fireDisplayMessage(
				UtilMisc.getMessage(
					RB.getStringResource("JobImportListener.ContentStatusIndicator.fmt"),
					jobImportItem.getName()));

			importLogger.info(
				UtilMisc.getMessage(
					RB.getStringResource("JobImportListener.ContentInfo.fmt"),
					jobImportItem.getName()));

			// The template loads the associations that searchJobForContent walks, including each
			// File's DeployedComponents, which choose the server.
			try
			{
                // read job and find all references to SDS File objects
				Job mdJob =
                        (Job) operation.getMetadataFactory().getOMIUtil().getMetadataAllDepths(
						operation.getStore(),
						"Job",
						jobImportItem.getTargetID(),
						null,
						null,
						"<Templates>"
							+ "<AbstractTransformation><JobActivities/><SourceCode/><Steps/><Transformations/><TransformationSources/><TransformationTargets/></AbstractTransformation>"
							+ "<File><DeployedComponents/></File>"
							+ "</Templates>",
						iNotSoftDLevel);
				
                if (mdJob != null)
				{
					searchJobForContent(
						jobImportItem,
						mdJob,
						mapContentInfo,
						mapContentStreams,
						importLogger);
				}
			}
			catch (MdException mde)
			{				
				importLogger.error(
					UtilMisc.getMessage(
						RB.getStringResource("JobImportListener.ErrorRetrievingJob.fmt"),
						jobImportItem.getName(),
						mde.getMessage()));
				// A job that can't be read sets 8, but the remaining jobs are still searched.
				iRC |= 8;
			}

		}
		// end get content to package

		// at this point we have all content to import (if any)
		// package all content into mapContentInfo and write to
		// server

		ServerContext mdSC;
		Iterator iterSCs = mapContentInfo.keySet().iterator();
		List lContentInfo;

		while (iterSCs.hasNext())
		{
			mdSC = (ServerContext) iterSCs.next();
			lContentInfo = (List) mapContentInfo.get(mdSC);
			if ((lContentInfo == null) || (lContentInfo.isEmpty()))
				continue;

			fireDisplayMessage(
				RB.getStringResource("JobImportListener.WritingContent.txt"));

			int iTempRC =
				writeContentToServer(
					mdSC,
					lContentInfo,
					operation,
					importLogger);
			// Server results are merged by keeping the larger code, not by OR. Either way, any
			// failed write or job read leaves at least 8.
			if (iTempRC > iRC)
				iRC = iTempRC;
		}

		return iRC;
	}

    /** 
     * Request that particular objects of this type have their properties updated. 
     * 
     * @param operation the import operation.
     * @param items the import item for each object of this type.
     * @return the notification return code.
     * @throws MetadataPromotionException this exception is thrown by called methods
     *         or if the import operaiton is forced to terminate due to significant errors.
     */
    public int updateObjects(ImportOperationInterface operation, List items)
		throws MetadataPromotionException
    {
		try
		{
			Log importLogger = operation.getLogger();

			fireDisplayMessage(
				StatusMessageUtil.createDefaultUpdatingMessage(getTypeInterface()));

			// Validation reads the jobs through its own store after updateJobMetadata has saved
			// and disposed its store.
			int iRC = this.updateJobMetadata(operation, items, importLogger);

			iRC |= this.validateJobMetadata(operation, items);

			return iRC;
		}
		catch (RemoteException e)
		{
			throw new MetadataPromotionException(e);
		}
	}
    
	/**
	 * Adds 4 for each "TransformationStep2" step of the first activity whose generated transform
	 * can't be found. The warning does not stop the import.
	 */
	private int validateJobMetadata(ImportOperationInterface operation, List items)
		throws MetadataPromotionException, RemoteException
	{
		int iRC = 0;
		
		final int iSoftDLevel = 268;
		
		Log importLogger = operation.getLogger();

		MdObjectStore mdStore =
			operation.getMetadataFactory().createObjectStore(null,
					"JobImportListener:validateJobMetadata");
		
		try
		{
			ImportItemInterface jobImportItem;
			Iterator iterItems = items.iterator();
			while (iterItems.hasNext())
			{
				jobImportItem = (ImportItemInterface) iterItems.next();

				fireDisplayMessage(
						UtilMisc.getMessage(
								RB.getStringResource("JobImportListener.ValidateStatusIndicator.fmt"),
								jobImportItem.getName()));

				importLogger.info(
						UtilMisc.getMessage(
								RB.getStringResource("JobImportListener.ValidateInfo.fmt"),
								jobImportItem.getName()));
				
				Job mdJob =
					this.getJobMetadatObject(mdStore, jobImportItem, iSoftDLevel);

				List lActivities = mdJob.getJobActivities();
				if (!lActivities.isEmpty())
				{
					TransformationActivity mdActivity =
						(TransformationActivity) lActivities.get(0);
					List lSteps = mdActivity.getSteps();
					Iterator iterSteps = lSteps.iterator();
					TransformationStep mdStep;
					
					while (iterSteps.hasNext())
					{
						mdStep = (TransformationStep) iterSteps.next();

						if (mdStep != null
								&& "TransformationStep2".equals(mdStep.getTransformRole()))
						{
							Prototype mdPrototype =
								JobUtil.getGeneratedTransform(mdStep);
							if (mdPrototype == null)
							{
								importLogger.warn(
									UtilMisc.getMessage(
										RB.getStringResource("JobImportListener.missingGeneratedXForms.fmt"),
										mdStep.getName()));
								
								iRC |= 4;
							}
						}
					}
				}
			}
		}
		catch (MdException mde)
		{
			throw new MetadataPromotionException(mde);
		}
		finally
		{
			// The store is disposed whether validation completes or throws.
			mdStore.dispose();
		}
		
		return iRC;
	}
	
	/** Update job XML and accompanying meta data for prompts
	 * @param operation
	 * @param items
	 * @param importLogger
	 * @return Integer return condition
	 */
	private int updateJobMetadata(ImportOperationInterface operation, List items, Log importLogger)
        throws MetadataPromotionException, RemoteException
	{
		// Per-job failures are logged and leave 8. An MdException from the store is rethrown
		// wrapped.
		int iRC = 0;
		final int iSoftDLevel = 268;

		MdObjectStore mdStore =
			operation.getMetadataFactory().createObjectStore(null,
					"JobImportListener:updateJobMetadata");
		
		try
		{
			ImportItemInterface jobImportItem;
			Iterator iterItems = items.iterator();
			while (iterItems.hasNext())
			{
				jobImportItem = (ImportItemInterface) iterItems.next();

				fireDisplayMessage(
						UtilMisc.getMessage(
							RB.getStringResource("JobImportListener.StatusIndicator.fmt"),
							jobImportItem.getName()));

				importLogger.info(
						UtilMisc.getMessage(
							RB.getStringResource("JobImportListener.UpdateInfo.fmt"),
							jobImportItem.getName()));

				try
				{
					Job mdJob = this.getJobMetadatObject(mdStore, jobImportItem, iSoftDLevel);
					
					// Update the SoftwareComponent metadata if necessary
					String ptype = mdJob.getPublicType();
					// An empty public type is filled from the import item's type.
					if (ptype == null || ptype.length() == 0)
						UtilMetadata.setPublicType(mdJob,  jobImportItem.getTypeInterface().getPublicType());
					
					// update product info version and product name on the SoftwareComponent(job) object.
					PromotionUtil.updateProductInfo(mdJob, operation);

					// A job without activities has no steps, but its prompts and files are still updated.
					List lActivities = mdJob.getJobActivities();
					List lSteps = lActivities.isEmpty() ? new ArrayList()
						: ((TransformationActivity) lActivities.get(0)).getSteps();
					Iterator iterSteps = lSteps.iterator();
					TransformationStep mdStep;
					Transformation mdTransformation;
					List lTransformations;
					Iterator iterTransformations;

					while (iterSteps.hasNext())
					{
						mdStep = (TransformationStep) iterSteps.next();

						// update the step's prompt values for the import changes
						PrivateObjectImportUtility.updatePromptsForImportChanges(operation, mdStep);

						lTransformations = mdStep.getTransformations();
						iterTransformations = lTransformations.iterator();
						
						while (iterTransformations.hasNext())
						{
							mdTransformation =
								(Transformation) iterTransformations.next();
							
							// Only ClassifierMap transformations get the dimension cross-reference
							// table properties.
							if (mdTransformation instanceof ClassifierMap)
							{
								// create the dimension cross reference table properties
								SCDType2Utilities.createDimensionXrefTableProperties((ClassifierMap) mdTransformation);
							}
						}
					}

					// update the job's prompt values for the import changes
					PrivateObjectImportUtility.updatePromptsForImportChanges(operation, mdJob);

        			// find File objects without a server and assign the resolved server
					setUnknownServerForFiles(operation, mdStore, mdJob, jobImportItem);
				}
				catch (Exception e)
				{
					// An error in one job assigns 8, and the loop moves on to the next job.
					// Changes made to that job before the failure are still in the store when it
					// is saved.
					iRC = 8;
					
					importLogger.error(
						UtilMisc.getMessage(
							RB.getStringResource("JobImportListener.UpdateError.fmt"),
							jobImportItem.getName(),
							e.getMessage()));
				}
			} // end items loop
			
			// save all changes made in the store
			mdStore.updatedMetadataAll();
			
			return iRC;
		}
		catch (MdException mde)
		{
			throw new MetadataPromotionException(mde);
		}
		finally
		{
			// The guard covers a store that is already disposed.
			if ( mdStore != null && !mdStore.isDisposed() )
				mdStore.dispose();
		}
	}

	/** Checks the Job for a server context named UNKNOWN and assigns the
	 * resolved server to the File objects of the job, its sources, targets,
	 * steps and transformations that have no deployed component
	 * @param operation reference to our operation object passed in
	 * @param store the open md store
	 * @param mdJob the JobObjectInterface of the imported item
	 * @param jobImportItem the source metadata description of the original job object
	 * @return int result value of this function
	 * @throws RemoteException on any Java error
	 * @throws MdException on any SAS MetadataException
	 */
	private int setUnknownServerForFiles(
		ImportOperationInterface operation,
		MdObjectStore store,
		Job mdJob, 
		ImportItemInterface jobImportItem) 
		throws RemoteException, MdException
	{
		// Nothing sets this, so the method always returns 0.
		int iRC = 0;

		String unknownServerName = 
			RB.getStringResource("JobImportListener.UNKNOWN.Object.fmt.txt");
		
		List connectionPoints = jobImportItem.getConnectionPoints();
        Iterator iterator = connectionPoints.iterator();
        while (iterator.hasNext())
        {
        	ConnectionPointInterface cp = (ConnectionPointInterface) iterator.next();
        	// Matches only unknown ServerContext points named by the localized resource string. A
        	// point with no target ID is skipped.
        	if ( cp.isUnknown() && 
        			"ServerContext".equals(cp.getMetadataType()) &&
        			cp.getName().equals(unknownServerName) )
        	{
        		String tId = cp.getTargetID();
        		if ( tId == null )
        		{
        			// no target server for this connection point
        			continue;
        		}
        		int options = 268;
				ServerContext server = (ServerContext) store.getFactory().getOMIUtil()
						.getMetadataAllDepths(store, "ServerContext", tId, null, null, "", options);
				if ( server == null )
					continue;
				else
				{
					Text srcCode = mdJob.getSourceCode();
					if (srcCode != null && srcCode instanceof com.ralnoro.metadata.remote.File)
					{
						File jobFile = (File) srcCode;
						List depComps = jobFile.getDeployedComponents();
						// A server is added only to an empty list. With several matching
						// connection points, the first resolved server wins and later ones change
						// nothing.
						if ((depComps != null) && (depComps.size() == 0))
						{
							depComps.add(server);
							operation.getLogger().debug(UtilMisc.getMessage(
								RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
								unknownServerName,
								server.getName(),
								jobFile.getFileName()));
						}
					}

					List lJobSources = mdJob.getTransformationSources();
					if (lJobSources != null)
					{
						Text mdText;
						Object mdJobSource;
						File mdFile;
						for (int i = 0; i < lJobSources.size(); i++)
						{
							mdJobSource = lJobSources.get(i);
							if (mdJobSource instanceof AbstractTransformation)
							{
								mdText = ((AbstractTransformation) mdJobSource).getSourceCode();
								if (mdText instanceof File)
								{
									mdFile = (File) mdText;
									List depComps = mdFile.getDeployedComponents();
									if ((depComps != null) && (depComps.size() == 0))
									{
										depComps.add(server);
										operation.getLogger().debug(UtilMisc.getMessage(
											RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
											unknownServerName,
											server.getName(),
											mdFile.getFileName()));
									}
								}
							}
						}
					}

					List lJobTargets = mdJob.getTransformationTargets();
					if (lJobTargets != null)
					{
						Text mdText;
						Object mdJobTarget;
						File mdFile;
						for (int i = 0; i < lJobTargets.size(); i++)
						{
							mdJobTarget = lJobTargets.get(i);
							if (mdJobTarget instanceof AbstractTransformation)
							{
								mdText = ((AbstractTransformation) mdJobTarget).getSourceCode();
								if (mdText instanceof File)
								{
									mdFile = (File) mdText;
									List depComps = mdFile.getDeployedComponents();
									if ((depComps != null) && (depComps.size() == 0))
									{
										depComps.add(server);
										operation.getLogger().debug(UtilMisc.getMessage(
											RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
											unknownServerName,
											server.getName(),
											mdFile.getFileName()));
									}
								}
							}
						}
					}
                    
					// Only the first activity's steps are visited. A job without activities still
					// gets its own File and its sources and targets handled above.
					List lActivities = mdJob.getJobActivities();
					if (lActivities.isEmpty())
						continue;
					
					TransformationActivity mdActivity = (TransformationActivity) lActivities
							.get(0);
					List lSteps = mdActivity.getSteps();
                    TransformationStep mdStep;
					for (int i = 0; i < lSteps.size(); i++)
					{
						mdStep = (TransformationStep) lSteps.get(i);

						Text stepSourceFile = mdStep.getSourceCode();
						if (stepSourceFile instanceof File)
						{
							File mdFile = (File) stepSourceFile;
							List depComps = mdFile.getDeployedComponents();
							if ((depComps != null) && (depComps.size() == 0))
							{
								depComps.add(server);
								operation.getLogger().debug(UtilMisc.getMessage(
									RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
									unknownServerName,
									server.getName(),
									mdFile.getFileName()));
							}
						}
                            
						List lStepSources = mdStep.getTransformationSources();
						if (lStepSources != null)
						{
							Text mdText;
							Object mdStepSource;
							File mdFile;
							for (int j = 0; j < lStepSources.size(); j++)
							{
								mdStepSource = lStepSources.get(j);
								if (mdStepSource instanceof AbstractTransformation)
								{
									mdText = ((AbstractTransformation) mdStepSource).getSourceCode();
									if (mdText instanceof File)
									{
										mdFile = (File) mdText;
										List depComps = mdFile.getDeployedComponents();
										if ((depComps != null) && (depComps.size() == 0))
										{
											depComps.add(server);
											operation.getLogger().debug(UtilMisc
												.getMessage(
													RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
													unknownServerName,
													server.getName(),
													mdFile.getFileName()));
										}
									}
								}
							}
						}
                            
						List lStepTargets = mdStep.getTransformationTargets();
						if (lStepTargets != null)
						{
							Text mdText;
							Object mdStepTarget;
							File mdFile;
							for (int j = 0; j < lStepTargets.size(); j++)
							{
								mdStepTarget = lStepTargets.get(j);
								if (mdStepTarget instanceof AbstractTransformation)
								{
									mdText = ((AbstractTransformation) mdStepTarget).getSourceCode();
									if (mdText instanceof File)
									{
										mdFile = (File) mdText;
										List depComps = mdFile.getDeployedComponents();
										if ((depComps != null) && (depComps.size() == 0))
										{
											depComps.add(server);
											operation.getLogger().debug(UtilMisc
												.getMessage(
													RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
													unknownServerName,
													server.getName(),
													mdFile.getFileName()));
										}
									}
								}
							}
						}
                            
						Text mdText;
						Transformation mdTransformation;
						List lTransformations = mdStep.getTransformations();
						for (int k = 0; k < lTransformations.size(); k++)
						{
							mdTransformation = (Transformation) lTransformations.get(k);
							// Don't include Job/SoftwareComponent objects in the
							// generated code
							// check the transformation directly as the activity
							// steps are labled as transformations (not generated code)
							if (mdTransformation instanceof Job)
							{
								continue;
							}
							mdText = mdTransformation.getSourceCode();
							
							if (mdText instanceof File)
							{
								File mdFile = (File) mdText;
								List depComps = mdFile.getDeployedComponents();
								if ((depComps != null) && (depComps.size() == 0))
								{
									
									depComps.add(server);
									operation.getLogger().debug(UtilMisc.getMessage(
										RB.getStringResource("JobImportListener.ReplacedUNKNOWNServer.fmt.txt"),
										unknownServerName,
										server.getName(),
										mdFile.getFileName()));
								}
							}
						}
					}	
				}
        	}
        }
        return iRC;
	}

	/**
	 * Queues content for the job's own File and its sources and targets. It then does the same for
	 * each step of the first activity, the step's sources and targets, and its non-Job
	 * transformations. One File may be queued more than once; writeContentToServer drops repeated
	 * paths.
	 */
	private void searchJobForContent(
		ImportItemInterface jobImportItem,
		Job mdJob,
		Map mapContentInfo,
		Map mapContentStreams,
		Log importLogger) 
		throws MdException, RemoteException
	{
		String sJobName = mdJob.getName();

		// search the job for content, and the generated transforms
		
        // check the job's own file object
		addContentInfoToMap(
			jobImportItem,
			mapContentInfo,
			mapContentStreams,
			mdJob,
			sJobName,
			importLogger);

		// now get the job sources/targets
		List lJobSources = mdJob.getTransformationSources();
		if (lJobSources != null)
		{				
			Object mdJobSource;
			for (Iterator iterSources = lJobSources.iterator();
				iterSources.hasNext();
				)
			{
				mdJobSource = iterSources.next();
				if (mdJobSource instanceof AbstractTransformation)
				{
					addContentInfoToMap(
						jobImportItem,
						mapContentInfo,
						mapContentStreams,
						(AbstractTransformation) mdJobSource,
						sJobName,
						importLogger);
				}
			}
		}

		List lJobTargets = mdJob.getTransformationTargets();
		if (lJobTargets != null)
		{
			Object mdJobTarget;
			for (Iterator iterTargets = lJobTargets.iterator();
				iterTargets.hasNext();
				)
			{
				mdJobTarget = iterTargets.next();
				if (mdJobTarget instanceof AbstractTransformation)
				{
					addContentInfoToMap(
						jobImportItem,
						mapContentInfo,
						mapContentStreams,
						(AbstractTransformation) mdJobTarget,
						sJobName,
						importLogger);
				}
			}
		}
		
		List lActivities = mdJob.getJobActivities();

		if (lActivities.isEmpty())
			return;

		TransformationActivity mdActivity =
			(TransformationActivity) lActivities.get(0);
		List lSteps = mdActivity.getSteps();
		Iterator iterSteps = lSteps.iterator();
		TransformationStep mdStep;
		Iterator iterTransformations;
		Iterator iterSources;
		Iterator iterTargets;

		while (iterSteps.hasNext())
		{
			mdStep = (TransformationStep) iterSteps.next();

			// check the transformationStep
			addContentInfoToMap(
				jobImportItem,
				mapContentInfo,
				mapContentStreams,
				mdStep,
				sJobName,
				importLogger);

			// now get the step sources/targets
			List lStepSources = mdStep.getTransformationSources();
			if (lStepSources != null)
			{
				Object mdStepSource;
				for (iterSources = lStepSources.iterator();
					iterSources.hasNext();
					)
				{
					mdStepSource = iterSources.next();
					if (mdStepSource instanceof AbstractTransformation)
					{
						addContentInfoToMap(
							jobImportItem,
							mapContentInfo,
							mapContentStreams,
							(AbstractTransformation) mdStepSource,
							sJobName,
							importLogger);
					}
				}
			}

			List lStepTargets = mdStep.getTransformationTargets();
			if (lStepTargets != null)
			{
				Object mdStepTarget;
				for (iterTargets = lStepTargets.iterator();
					iterTargets.hasNext();
					)
				{
					mdStepTarget = iterTargets.next();
					if (mdStepTarget instanceof AbstractTransformation)
					{
						addContentInfoToMap(
							jobImportItem,
							mapContentInfo,
							mapContentStreams,
							(AbstractTransformation) mdStepTarget,
							sJobName,
							importLogger);
					}
				}
			}

			// now get each generated transform

			List lTransformations = mdStep.getTransformations();
			Transformation mdTransformation;
			for (iterTransformations = lTransformations.iterator();
				iterTransformations.hasNext();
				)
			{
				mdTransformation =
					(Transformation) iterTransformations.next();
				// Don't include Job/SoftwareComponent objects in the
					// generated code
				// check the transformation directly as the activity
				// steps are labled as transformations (not generated code)
				if (mdTransformation instanceof Job)
				{
					continue;
				}

				addContentInfoToMap(
					jobImportItem,
					mapContentInfo,
					mapContentStreams,
					mdTransformation,
					sJobName,
					importLogger);
			}
		}
	}

	/**
	 * Queues the source-code File of one transformation for writing. Files with no deployed
	 * component and files with no matching packaged stream are skipped, with a debug message only.
	 */
	private void addContentInfoToMap(
		ImportItemInterface jobImportItem,
		Map mapContentInfo,
		Map mapContentStreams,
		AbstractTransformation mdAT,
		String sJobName,
		Log importLogger)
		throws MdException, RemoteException
	{
		Text mdText = mdAT.getSourceCode();
		if (mdText instanceof File)
		{
			File mdFile = (File) mdText;
			List lSCs = mdFile.getDeployedComponents();
			if (lSCs.isEmpty())
			{
				if (importLogger.isDebugEnabled())
					importLogger.debug(
						"No ServerContext found on File object "
							+ mdFile.getFQID());
				return;
			}
			// Only the first deployed component is used, and it is cast to ServerContext.
			ServerContext mdSC = (ServerContext) lSCs.get(0);
			List lContentInfo = (List)mapContentInfo.get(mdSC);
			if ( lContentInfo == null)
			{
				// The list is created before the stream lookup, so a server context can stay
				// mapped to an empty list. importContent skips empty lists.
				lContentInfo = new ArrayList();
				mapContentInfo.put(mdSC, lContentInfo);
			}
			
			InputStream inStream;
			String sFileName = mdFile.getFileName();
			String targetFileName;

			List subs = jobImportItem.getSubstitutions();
			// Packaged streams are keyed by the source file name, while mdFile already holds the
			// target name. A substitution whose target equals the file name maps it back, and the
			// last match wins. For example, source "/a/x.sas" with target "/b/x.sas" looks up
			// "/a/x.sas" and writes to "/b/x.sas".
			for (Iterator iterator = subs.iterator(); iterator.hasNext();)
			{
				SubstitutionInterface sub = (SubstitutionInterface)iterator.next();
					
				targetFileName = sub.getTargetValue();
				if ( targetFileName!= null && sFileName.equals(targetFileName) )
				{
					// rewrite the sFileName, which will look up in mapContentStreams, this is the source
					// file to be written to the server
					sFileName = sub.getSourceValue();
				}
			}
			
			// A matching substitution with no source value leaves nothing to look up.
			if ( sFileName == null )
				return;
				
			if ( !sFileName.equals(mdFile.getFileName()) )
				importLogger.debug(
					"Using new filename \"" + mdFile.getFileName() +
					"\" for import content file \"" +
					sFileName + "\"" );

			inStream = (InputStream)mapContentStreams.get(sFileName);

			
			if (inStream != null)
			{
				// The content is recorded under the target file name, so it is written where the
				// imported metadata points.
				lContentInfo.add(
					new JobContentInfo(inStream, mdFile.getFileName(), sJobName));
			}
			else
			{
				if (importLogger.isDebugEnabled())
					importLogger.debug(
						"No content stream found for " + sFileName);
			}

		}
	}

	/**
	 * Writes every queued file for one server context over a single connection. Returns 0, or 8 if
	 * any file or the connection failed.
	 */
	private int writeContentToServer(
		ServerContext mdSC,
		List lContentInfo,
		ImportOperationInterface operation,
		Log importLogger)
			throws RemoteException
	{
		int iRC = 0;
		WsAppServer appServer = null;

		try
		{
			// If the connection can't be opened, nothing is written to this server context and 8
			// is returned. The finally block still disposes any connection that was set.
			appServer =
				ContentHelper.openAppServerConnection(operation, mdSC);
			ContentHandlerInterface contentHandler =
				operation.getContentHandler();
			JobContentInfo jobContentInfo;
			int iCounter = 0;
            Set processedFilePaths = new HashSet();
            Map processedInStreams = new HashMap();
			for (Iterator iterContentInfo = lContentInfo.iterator();
				iterContentInfo.hasNext();
				)
			{				
				jobContentInfo =
					(JobContentInfo) iterContentInfo.next();
				
                // Only the first entry for a target path is written on each server context. Later
                // entries naming the same path are skipped, even when they carry a different
                // stream.
                if ( processedFilePaths.contains(jobContentInfo.m_sPath) )
                {
                    continue;
                }
                processedFilePaths.add(jobContentInfo.m_sPath);

                InputStream inOrigStream = jobContentInfo.m_inStream;
                
				try
				{
                    ByteArrayOutputStream outStream = null;
                    
                    // we may need to process the content stream many times
                    // cache the input stream to a byte array output stream
                    // we will use it to create a byte input stream for each
                    // copy operation
                    Object cachedStream = processedInStreams.get(inOrigStream);
                    
                    byte[] data = null;
                    
                    if (cachedStream == null)
                    {
                        outStream = readStream(inOrigStream);
                        processedInStreams.put(inOrigStream, outStream);
                        // The bytes are cached before the original stream is closed. Other entries
                        // that share this stream object then reuse the cached bytes, because the
                        // stream can be read only once.
                        inOrigStream.close();
                        data = outStream.toByteArray();
                    }
                    else
                    {
                        outStream = 
                            (ByteArrayOutputStream)cachedStream;
                        data = outStream.toByteArray();
                    }
                    
                    InputStream inputCachedStream = 
                        new ByteArrayInputStream(data);
                        
					IFileService fileService =
						appServer.getWorkspace().FileService();
					// Each write gets a new fileref name: TEMP0, TEMP1 and so on. The counter
					// advances even when the write then fails.
					IFileref fileRef =
						fileService.AssignFileref(
							"TEMP" + iCounter++,
							"DISK",
							jobContentInfo.m_sPath,
							"",
							new StringHolder());
					IBinaryStream binaryStream =
						fileRef.OpenBinaryStream(
							StreamOpenMode.StreamOpenModeForWriting);

					contentHandler.writeToBinaryStream(inputCachedStream, binaryStream);

					importLogger.info(
						UtilMisc.getMessage(
							RB.getStringResource("JobImportListener.ImportInfo.fmt"),
							jobContentInfo.m_sPath,
							mdSC.getName(),
							jobContentInfo.m_sJobName));
				}
				catch (Exception e)
				{
					// A failed file sets 8, and the loop goes on with the next file for this
					// server.
					iRC = 8;
					importLogger.error(
						UtilMisc.getMessage(
							RB.getStringResource("JobImportListener.ImportError.fmt"),
							jobContentInfo.m_sPath,
							mdSC.getName(),
							jobContentInfo.m_sJobName,
							e.getMessage()));
				}
			}
		}
		catch (WsAppServerFailException e)
		{			
			iRC = 8;
			importLogger.error(
				UtilMisc.getMessage(
					RB.getStringResource("JobImportListener.ServerError.fmt"),
					mdSC.getName(),
					e.getMessage()));

			return iRC;			
		}
		finally
		{
			if (appServer != null)
			{
				appServer.dispose();
			}
		}
		return iRC;
	}

	/**
	 * Reads the whole stream into memory in 1024-byte chunks. It stops at the first read that
	 * returns zero or less.
	 */
	private ByteArrayOutputStream readStream(InputStream stream) throws IOException
	{
		int bytesRead = 0;
		byte[] buffer = new byte[1024];

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		while ((bytesRead = stream.read(buffer)) > 0)
		{
			os.write(buffer, 0, bytesRead);
		}

		return os;
	}

	private class JobContentInfo
	{
		InputStream m_inStream;
		String m_sPath;
		String m_sJobName;
		JobContentInfo(InputStream inStream, String sPath, String sJobName)
		{
			m_inStream = inStream;
			m_sPath = sPath;
			m_sJobName = sJobName;
		}
	}
	
    /**
     * Loads the job with its activities, the activities' steps and the steps' transformations,
     * which the update and validation loops walk.
     */
    private Job getJobMetadatObject(MdObjectStore mdStore, ImportItemInterface jobImportItem, final int iSoftDLevel) throws RemoteException, MdException
    {
		return (Job) mdStore.getFactory().getOMIUtil().getMetadataAllDepths(
			mdStore,
			"Job",
			jobImportItem.getTargetID(),
			null,
			 null,
			 "<Templates>"
				 + "<Job><JobActivities/></Job>"
				 + "<TransformationActivity><Steps/></TransformationActivity>"
				 + "<TransformationStep><Transformations/></TransformationStep>"
				 + "</Templates>",
			 iSoftDLevel);    	
    }
    
	/**
	 * Builds the property key for the given ordinal by inserting the bracketed
	 * count in front of the ".FilePath" part of the key.
	 * 
	 * @param fileLocationName - name is one of the file path keys in the static final list.
	 * @param count - mapped to the bracketed value in the key.  No brackets are added when count is 0.
	 * @return the name bracketed if count > 0
	 */
	String fixKeyForCount(String fileLocationName, int count)
	{
		// With count 0 or less, the key is returned unchanged. Otherwise the key must contain
		// ".FilePath", or subSequence(0, -1) throws. For example, ("JobStep.FilePath", 2) gives
		// "JobStep[2].FilePath".
		String returnValue = fileLocationName;
		if (count > 0)
		{
			int insertIndex = fileLocationName.indexOf(".FilePath");
			returnValue = fileLocationName.subSequence(0, insertIndex)+"["+count+"]"+".FilePath"; 
		}
		return returnValue;
	}
	static final String JOB_STEP_FILE_PATH = "JobStep.FilePath";
	// "metadata" property names for potentially multiple post-process flows
	static final String JOB_POSTPROCESS_FILE_PATH = "JobPostProcess.FilePath";
	// "metadata" property names for potentially multiple pre-process flows
	static final String JOB_PREPROCESS_FILE_PATH = "JobPreProcess.FilePath";
	// "metadata" property names assume file is JobSrcCodeFile, the key without brackets
	// is the first file, and the other files can be numbered [1]...[n]
	static final String MAIN_JOB_FILE_PATH = "JobSrcCodeFile.FilePath";
	static final String APPLICATION_SERVER = ".ApplicationServer";
	/**
	 * The prompt connection types are appended to this fixed list. getConnectionTypes hands out
	 * this same array.
	 */
	protected static final Class[] CONNECTION_TYPES =
		PrivateObjectImportUtility.appendPromptConnectionTypes(
			new Class[] {
				AppServerConnectionType.class,
				OtherServerConnectionType.class,
				MessageQueueConnectionType.class,
				LibraryConnectionType.class,
				TableConnectionType.class,
				ExternalFileConnectionType.class,
				MiningResultConnectionType.class,
				BusinessRuleFlowConnectionType.class });
	protected static final Class[] SUBSTITUTION_TYPES =
		{ FilePathSubstitutionType.class };

	JobConnectionManager m_manager = new JobConnectionManager();
}
