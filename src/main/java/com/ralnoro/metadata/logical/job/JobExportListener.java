package com.ralnoro.metadata.logical.job;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractExportListener;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Job specific Export Listener.
 *
 * Before the jobs are exported, it gives the tables of the columns that they map their own
 * connection points, so that the import can connect the columns to the target tables.
 */
public class JobExportListener extends AbstractExportListener
{
    /**
     * Creates a new <code>JobExportListener</code> instance.
     *
     * @param typeInterface the export item type interface.
     */
    public JobExportListener(TransportableTypeInterface typeInterface)
    {
        super(typeInterface);
    }

    /**
     * Returns the set of connection types used by this export listener, the same as on import.
     *
     * @return the set of connection types.
     */
    public Class[] getConnectionTypes()
    {
        return JobImportListener.CONNECTION_TYPES;
    }

    /**
     * Analyzes the connections of the jobs to export.
     *
     * @param operation the export operation.
     * @param items the export item of each job.
     * @return the notification return code.
     * @throws MetadataPromotionException if the jobs cannot be read.
     */
    public int analyzeObjectsToExport(ExportOperationInterface operation, List items)
        throws MetadataPromotionException
    {
        try
        {
            return m_manager.analyzeJobObjectConnectionsOnExport(this, operation, items);
        }
        catch (MdException e)
        {
            throw new MetadataPromotionException(e);
        }
        catch (RemoteException e)
        {
            throw new MetadataPromotionException(e);
        }
    }

    /**
     * Loads the job with what the connection analysis walks: activities, steps, transformations,
     * their events, property sets, feature maps and source specifications.
     */
    Job getJobMetadatObject(MdObjectStore mdStore, ExportItemInterface exportItem, int iOptions)
        throws RemoteException, MdException
    {
        return (Job) mdStore.getFactory().getOMIUtil().getMetadataAllDepths(
            mdStore,
            "Job",
            exportItem.getID(),
            null,
            null,
            "<Templates>"
                + "<Job><JobActivities/></Job>"
                + "<TransformationActivity><Steps/></TransformationActivity>"
                + "<TransformationStep><Transformations/></TransformationStep>"
                + "<Transformation><TriggeredEvents/><TransformationSources/><TransformationTargets/></Transformation>"
                + "<ClassifierMap><FeatureMaps/><SourceSpecifications/></ClassifierMap>"
                + "<Event><SourceTransformations/><PropertySets/></Event>"
                + "<FeatureMap><FeatureSources/><FeatureTargets/></FeatureMap>"
                + "</Templates>",
            iOptions);
    }

    JobConnectionManager m_manager = new JobConnectionManager();
}
