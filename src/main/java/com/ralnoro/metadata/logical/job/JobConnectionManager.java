/*
 * Builds and resolves the connection points that tie job columns to their parent tables, and
 * mining results to their source tables, while metadata is promoted. On export,
 * analyzeJobObjectConnectionsOnExport walks each job's activities, steps and transformations.
 * Every column it reaches gets a table point, and the column is tagged with SOURCE_TABLE_ID. On
 * import, analyzeJobObjectConnectionsOnImport associates or rebuilds those table points.
 * updateColumnAssociations and updateMiningResultTables then set target ids by matching names,
 * reading the user-defined properties the earlier passes wrote. analyzeJobFileContentImport
 * separately registers file-path and application-server substitution properties for the job's
 * source-code files.
 */
package com.ralnoro.metadata.logical.job;

import com.ralnoro.metadata.logical.UtilMisc;
import com.ralnoro.metadata.logical.externalfile.ExternalFileUtil;
import com.ralnoro.metadata.promotion.ConnectionObjectType;
import com.ralnoro.metadata.promotion.ConnectionPoint;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.promotion.StatusMessageUtil;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Event;
import com.ralnoro.metadata.remote.Feature;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.RelationalTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class will be used to analyze, process, and update column to table associations for Jobs
 */
public class JobConnectionManager
{
    /**
     * System property read by updateColumnAssociations. The values "true" or "y", in any case,
     * switch column-name matching to case-sensitive. When it is unset or holds any other value,
     * such as "yes" or "false", matching stays case-insensitive.
     */
    private static final String PROPERTY_CASE_SENSITIVE_MATCH = "sas.promotion.columns.casesensitivemapping";
    /**
     * User-defined property put on a relational table's connection point at export. It holds the
     * id of the mining result built from that table. updateMiningResultTables reads it on import
     * to find the table's target among the target mining result's sources.
     */
    private static final String MININGRESULT_SOURCE_ID = "MININGRESULT_SOURCE_ID";
    /**
     * User-defined property on a column point that holds the derived table search string.
     * createTableCPforColumn sets it when the table can only be found by search string. The second
     * pass of updateColumnAssociations resolves it through getConnectionBySearchString.
     */
    private static final String SOURCE_TABLE_SEARCH = "SOURCE_TABLE_SEARCH";
    /**
     * User-defined property holding the library name parsed from the column's search string. In
     * the code here it is only written, onto table points created during import, and it may be an
     * empty string when no library step was found.
     */
    private static final String LIBRARY = "LIBRARY";
    /**
     * User-defined property holding the "SASTableName" value from the table map returned with a
     * column; in the code here it is only written, onto table points newly created by
     * createTableCPforColumn.
     */
    private static final String TABLE_NAME = "TABLE_NAME";
    /**
     * User-defined property on a column point that names the id of its parent table's point. It is
     * written at export by buildColumnConnectionPointForTable and on import by
     * createTableCPforColumn. Both import passes read it to reach the table point directly by id,
     * before falling back to search strings.
     */
    private static final String SOURCE_TABLE_ID = "SOURCE_TABLE_ID";

    /**
     * Analyze the Job objects for connections on export.
     * <p>
     * 
     * @param listener
     *            Job export listener.
     * @param operation
     *            The export operation.
     * @param objects
     *            The objects to be exported.
     * @throws MdException
     *             An error occurred analyzing the job.
     * @throws RemoteException
     *             Cannot communicate with SAS Open Metadata Server.
     * @return operation status return code.
     */
    int analyzeJobObjectConnectionsOnExport(JobExportListener listener,
            ExportOperationInterface operation, List objects) throws MdException,
            RemoteException
    {
        // rc is returned unchanged; failures leave this method as thrown MdException or
        // RemoteException rather than through the return code.
        int rc = 0;
        // Option flags handed unchanged to the listener when each job is loaded;
        // updateMiningResultTables passes the same value when loading mining results.
        int iOptions = 268;
        // Counts from 1 so the status message for the first item reads as item 1 of
        // exportItemCount.
        int index = 1;
        int exportItemCount = objects.size();
        
        // One object store serves every item in the list and is disposed in the finally block, so
        // the loaded job graphs are released even when an exception escapes the traversal.
        MdObjectStore mdStore = operation.getMetadataFactory().createObjectStore(null,
                "JobConnectionPointManager:analyzeExportConnections");

        try
        {
            // Maps each MiningResult found under a classifier map to the relational tables it
            // draws from, gathered across all items. The tagging waits until the whole traversal
            // is done, so that table points created anywhere in the walk, including for later
            // items, already exist when they are looked up.
            Map mapMiningResultMappings = new HashMap();

            for (Iterator exportItemsIter = objects.iterator(); exportItemsIter.hasNext();)
            {
                ExportItemInterface exportItem = (ExportItemInterface) exportItemsIter.next();
                // Progress is reported before the job is loaded, so the user sees which item is
                // being analysed even if loading it fails.
                listener.fireDisplayMessage(StatusMessageUtil
                        .createStatusMessageForObject(exportItem.getTypeInterface(), exportItem
                                .getName(), index++, exportItemCount));

                operation.getLogger().info(
                        UtilMisc.getMessage(
                                RB
                                        .getStringResource("JobExportListener.AnalyzeConnections.fmt"),
                                        exportItem.getName()));
                // Loads the job with its activity graph. The nested loops below descend
                // activities, steps and transformations, and each transformation is checked twice:
                // once for triggered events and once for being a ClassifierMap.
                Job mdJob = listener.getJobMetadatObject(mdStore, exportItem, iOptions);
                List activites = mdJob.getJobActivities();

                for (Iterator actIter = activites.iterator(); actIter.hasNext();)
                {
                    TransformationActivity transActivity = (TransformationActivity) actIter
                            .next();
                    List steps = transActivity.getSteps();
                    for (Iterator stepsIter = steps.iterator(); stepsIter.hasNext();)
                    {
                        TransformationStep transStep = (TransformationStep) stepsIter.next();
                        List transformations = transStep.getTransformations();
                        for (Iterator transIter = transformations.iterator(); transIter.hasNext();)
                        {
                            Transformation transForm = (Transformation) transIter.next();

                            //triggered events
                            List events = transForm.getTriggeredEvents();
                            // Each triggered event can reach columns by two routes: through its
                            // source transformations, and through the target transformations of
                            // its property sets.
                            for (Iterator eventIter = events.iterator(); eventIter.hasNext();)
                            {
                                Event event = (Event) eventIter.next();
                                List srcTransformations = event.getSourceTransformations();
                                for (Iterator srcTransIter = srcTransformations.iterator(); srcTransIter
                                        .hasNext();)
                                {
                                    AbstractTransformation atn = (AbstractTransformation) srcTransIter
                                            .next();
                                    // Only FeatureMap sources carry features; any other kind of
                                    // source transformation is skipped.
                                    if (atn instanceof FeatureMap)
                                    {
                                        FeatureMap fmap = (FeatureMap) atn;

                                        List featureSources = fmap.getFeatureSources();
                                        for (Iterator featSrcIter = featureSources.iterator(); featSrcIter
                                                .hasNext();)
                                        {
                                            Object colObject = featSrcIter.next();
                                            // Feature lists may hold non-Column features, which
                                            // are ignored. Each Column goes to
                                            // buildColumnConnectionPointForTable, which does
                                            // nothing unless the column already has a connection
                                            // point.
                                            if (colObject instanceof Column)
                                            {
                                                Column col = (Column) colObject;
                                                this.buildColumnConnectionPointForTable(operation,
                                                        mdStore, exportItem, col);
                                            }
                                        }
                                        // Targets are treated exactly like sources, so a column
                                        // met on either side of the map gets its table point and
                                        // its SOURCE_TABLE_ID.
                                        List featureTargets = fmap.getFeatureTargets();
                                        for (Iterator featTgtIter = featureTargets.iterator(); featTgtIter
                                                .hasNext();)
                                        {
                                            Object colObject = featTgtIter.next();
                                            if (colObject instanceof Column)
                                            {
                                                Column col = (Column) colObject;
                                                this.buildColumnConnectionPointForTable(operation,
                                                        mdStore, exportItem, col);
                                            }
                                        }
                                    }
                                }
                                // Second route: each property's target transformations list
                                // FeatureMaps among their transformation sources, and the columns
                                // of those inner maps are handled like the ones above.
                                List propertySets = event.getPropertySets();
                                for (Iterator propSetIter = propertySets.iterator(); propSetIter
                                        .hasNext();)
                                {
                                    PropertySet propertySet = (PropertySet) propSetIter.next();
                                    List setProperties = propertySet.getSetProperties();
                                    for (Iterator setPropsIter = setProperties.iterator(); setPropsIter
                                            .hasNext();)
                                    {
                                        Property prop = (Property) setPropsIter.next();
                                        List targetTrans = prop.getTargetTransformations();
                                        for (Iterator targetTransIter = targetTrans.iterator(); targetTransIter
                                                .hasNext();)
                                        {
                                            AbstractTransformation targetTransformation = (AbstractTransformation) targetTransIter
                                                    .next();
                                            List transSources = targetTransformation.getTransformationSources();
                                            for (Iterator transSrcIter = transSources.iterator(); transSrcIter
                                                    .hasNext();)
                                            {
                                                // Sources are cast to Root and only FeatureMap ones
                                                // are opened; unlike the first route, the features
                                                // here are cast to Feature before the Column check.
                                                Root rootSrc = (Root) transSrcIter.next();
                                                if (rootSrc instanceof FeatureMap)
                                                {
                                                    FeatureMap innerFm = (FeatureMap) rootSrc;

                                                    List featureSources = innerFm.getFeatureSources();
                                                    for (Iterator featSrcIter = featureSources
                                                            .iterator(); featSrcIter.hasNext();)
                                                    {
                                                        Feature feature = (Feature) featSrcIter
                                                                .next();
                                                        if (feature instanceof Column)
                                                        {
                                                            Column col = (Column) feature;
                                                            this.buildColumnConnectionPointForTable(
                                                                    operation, mdStore, exportItem,
                                                                    col);
                                                        }
                                                    }
                                                    List featureTargets = innerFm.getFeatureTargets();
                                                    for (Iterator featTgtIter = featureTargets
                                                            .iterator(); featTgtIter.hasNext();)
                                                    {
                                                        Feature feature = (Feature) featTgtIter
                                                                .next();
                                                        if (feature instanceof Column)
                                                        {
                                                            Column col = (Column) feature;
                                                            this.buildColumnConnectionPointForTable(
                                                                    operation, mdStore, exportItem,
                                                                    col);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Classifier maps get two treatments: their feature maps are walked
                            // for columns, and their mining-result source specifications are
                            // collected for the tagging step after the loops.
                            if (transForm instanceof ClassifierMap)
                            {
                                ClassifierMap cm = (ClassifierMap) transForm;
                                // set column connection points for classifier maps
                                this.examineClassifierMap(cm, operation, mdStore, exportItem);
                                // A MiningResult among the source specifications names, through
                                // its transformation sources, the tables it was built from. Only
                                // RelationalTable sources are recorded; other sources are ignored.
                                List sourceSpecifications = cm.getSourceSpecifications();
                                for (Iterator iterator = sourceSpecifications.iterator(); iterator
                                        .hasNext();)
                                {
                                    Root rObject = (Root) iterator.next();
                                    if (rObject instanceof MiningResult)
                                    {
                                        MiningResult mr = (MiningResult) rObject;
                                        List tables = mr.getTransformationSources();
                                        for (Iterator tablesIter = tables.iterator(); tablesIter
                                                .hasNext();)
                                        {
                                            Root rTableObject = (Root) tablesIter.next();
                                            if (rTableObject instanceof RelationalTable)
                                            {
                                                RelationalTable rTable = (RelationalTable) rTableObject;
                                                // The list is created on first sight of a mining
                                                // result, so each result has exactly one list. A
                                                // table reached twice for the same result is added
                                                // twice and is later tagged twice with the same id.
                                                List mrTables = (List) mapMiningResultMappings
                                                        .get(mr);
                                                if (mrTables == null)
                                                {
                                                    mrTables = new ArrayList();
                                                    mapMiningResultMappings.put(mr, mrTables);
                                                }

                                                mrTables.add(rTable);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            /*
             * Record the source mining result on the connection point of each of its tables.
             */
            for (Iterator iterator = mapMiningResultMappings.keySet().iterator(); iterator
                    .hasNext();)
            {
                // Every recorded table of this mining result is tagged with the result's id on its
                // connection point.
                MiningResult mr = (MiningResult) iterator.next();
                List mrTables = (List) mapMiningResultMappings.get(mr);
                for (Iterator mrTablesIter = mrTables.iterator(); mrTablesIter.hasNext();)
                {
                    RelationalTable tableObject = (RelationalTable) mrTablesIter.next();
                    // A table without a connection point is skipped, so it carries no
                    // MININGRESULT_SOURCE_ID and updateMiningResultTables cannot map it later.
                    ConnectionPointInterface tableCP = operation.getConnectionManager()
                            .getConnection(tableObject.getId());
                    if (tableCP != null) tableCP.addUserDefinedProperty(MININGRESULT_SOURCE_ID, mr
                            .getId());
                }
            }
        } catch (MdException mde)
        {
            throw mde;
        } finally
        {
            // Runs on success and on any exception, so the store is never left open by this
            // method.
            mdStore.dispose();
        }

        return rc;
    }

    /**
     * Walks each feature map of a classifier map and hands its columns to
     * buildColumnConnectionPointForTable. It covers the map's FeatureMap transformation sources,
     * its FeatureMap targets whose role is "lookup data", and its own feature sources and targets.
     * It then recurses into any ClassifierMap among the transformation sources. Every feature on
     * these paths is cast to Column without a type check, so the walk expects only column
     * features.
     */
    private void examineClassifierMap(ClassifierMap cm, ExportOperationInterface operation,
            MdObjectStore mdStore, ExportItemInterface exportItem) throws MdException,
            RemoteException
    {
        List featureMaps = cm.getFeatureMaps();
        for (Iterator fmIter = featureMaps.iterator(); fmIter.hasNext();)
        {
            FeatureMap fm = (FeatureMap) fmIter.next();

            // Nested feature maps used as sources have all their source and target columns
            // processed.
            List ltsSources = fm.getTransformationSources();
            for (Iterator ltsIter = ltsSources.iterator(); ltsIter.hasNext();)
            {
                Root srcRoot = (Root) ltsIter.next();
                if (srcRoot instanceof FeatureMap)
                {
                    FeatureMap innerFm = (FeatureMap) srcRoot;

                    List lftrsrcs = innerFm.getFeatureSources();
                    for (Iterator lftrsrcIter = lftrsrcs.iterator(); lftrsrcIter.hasNext();)
                    {
                        // A direct cast, unlike the instanceof filter on the event route, so a
                        // non-Column feature here ends the export with a ClassCastException.
                        Column col = (Column) lftrsrcIter.next();
                        this.buildColumnConnectionPointForTable(operation, mdStore, exportItem, col);
                    }
                    List lftrtgts = innerFm.getFeatureTargets();
                    for (Iterator lftrtgtIter = lftrtgts.iterator(); lftrtgtIter.hasNext();)
                    {
                        Column col = (Column) lftrtgtIter.next();
                        this.buildColumnConnectionPointForTable(operation, mdStore, exportItem, col);
                    }
                }
            }

            // Nested feature maps used as targets are handled the same way, but only for the
            // lookup-data role.
            List ltsTargets = fm.getTransformationTargets();
            for (Iterator ltsIter = ltsTargets.iterator(); ltsIter.hasNext();)
            {
                Root srcRoot = (Root) ltsIter.next();
                if (srcRoot instanceof FeatureMap)
                {
                    // The role comparison ignores case, so "Lookup Data" also qualifies; any other
                    // role skips the map through the continue below.
                    String transformRole = ((FeatureMap) srcRoot).getTransformRole();
                    // skip target feature maps that are not lookup data
                    if (!transformRole.equalsIgnoreCase("lookup data"))
                    {
                        continue;
                    }
                    FeatureMap innerFm = (FeatureMap) srcRoot;

                    List lftrsrcs = innerFm.getFeatureSources();
                    for (Iterator lftrsrcIter = lftrsrcs.iterator(); lftrsrcIter.hasNext();)
                    {
                        Column col = (Column) lftrsrcIter.next();
                        this.buildColumnConnectionPointForTable(operation, mdStore, exportItem,
                                col);
                    }
                    List lftrtgts = innerFm.getFeatureTargets();
                    for (Iterator lftrtgtIter = lftrtgts.iterator(); lftrtgtIter.hasNext();)
                    {
                        Column col = (Column) lftrtgtIter.next();
                        this.buildColumnConnectionPointForTable(operation, mdStore, exportItem,
                                col);
                    }
                }
            }
            // Runs for every feature map, after its nested sources and targets, so the outer map's
            // own columns are always covered.
            List lftrsrcs = fm.getFeatureSources();
            for (Iterator lftrsrcIter = lftrsrcs.iterator(); lftrsrcIter.hasNext();)
            {
                Column col = (Column) lftrsrcIter.next();
                this.buildColumnConnectionPointForTable(operation, mdStore, exportItem, col);
            }
            List lftrtgts = fm.getFeatureTargets();
            for (Iterator lftrtrgIter = lftrtgts.iterator(); lftrtrgIter.hasNext();)
            {
                Column col = (Column) lftrtrgIter.next();
                this.buildColumnConnectionPointForTable(operation, mdStore, exportItem, col);
            }
        }

        // Classifier maps that feed this one are examined with the same operation, store and
        // export item. Nested maps at any depth therefore add their columns under the same item.
        List transformationSources = cm.getTransformationSources();
        for (Iterator iterator = transformationSources.iterator(); iterator.hasNext();)
        {
            Root rObject = (Root) iterator.next();
            if (rObject instanceof ClassifierMap)
            {
                ClassifierMap internalCM = (ClassifierMap) rObject;
                this.examineClassifierMap(
                        internalCM, operation, mdStore, exportItem);
            }
        }
    }

    /**
     * Ensures the parent table of a column has a connection point associated with the export item,
     * and records the table's id on the column's point. It acts only when the column already has a
     * point whose public type is null or "Column". The table point is created the first time it is
     * needed; later calls for columns of the same table only add the export item as an associated
     * object.
     */
    private void buildColumnConnectionPointForTable(ExportOperationInterface operation,
            MdObjectStore mdStore, ExportItemInterface exportItem, Column col)
            throws RemoteException, MdException
    {
        ConnectionPointInterface colCp = operation.getConnectionManager()
                .getConnection(col.getId());
        // The public type is read only when a point exists; a missing point leaves it null, and
        // the check below then fails on colCp instead.
        String colCpPublicType = colCp != null ? colCp.getPublicType() : null;

        if (colCp != null && (colCpPublicType == null || colCpPublicType.equals("Column")))
        {
            // The table comes from the column itself, so two columns of one table meet the same
            // table id and share one table point.
            DataTable table = col.getTable();
            ConnectionPointInterface tableCp = operation.getConnectionManager().getConnection(
                    table.getId());

            // The first qualifying column of a table creates the point; every later one takes the
            // else branch.
            if (tableCp == null)
            {
                //get object path for parent table
                String path = mdStore.getFactory().getOMIUtil().getObjectPath(mdStore, table, true);
                tableCp = operation.getConnectionManager().createConnection(
                        table.getCMetadataType(), table.getId(), table.getName());
                tableCp.setSourcePath(path);
                tableCp.setPublicType(table.getPublicType());
                tableCp.addAssociatedObject(exportItem);
                //modify source table search string returned from column connection point
                String sColumnSearch = colCp.getSourceSearchString();
                String sTableSearch = "[Table/*";
                int iStartIndex = sColumnSearch.indexOf(sTableSearch) + sTableSearch.length();
                sTableSearch = sColumnSearch.substring(iStartIndex);
                // Turns only the first "]/" into "][", so the library step becomes a nested
                // predicate of the table name, as in the example above.
                sTableSearch = sTableSearch.replaceFirst("]/", "][");
                sTableSearch = '*' + sTableSearch;
                tableCp.addSourceSearch(sTableSearch);
            } else
            {
                // An existing table point collects one associated object for each export item that
                // reaches one of its columns.
                tableCp.addAssociatedObject(exportItem);
            }
            // Set for every qualifying column, whether its table point is new or existing; the
            // import passes use it to reach the table point by id.
            colCp.addUserDefinedProperty(SOURCE_TABLE_ID, table.getId());
        }
    }

    /**
     * Update the columns linked connection points. Analyze each column search string and determine
     * its relation to each table search string. Then match up connection by relation and column by
     * name.
     * 
     * @param operation
     *            Import operation object.
     * @param factory
     *            metadata factory object.
     * @param lConnectionPoints
     *            Connection point to be updated.
     * @param lUpdatedConnections
     *            list of connection points to be marked as previously updated.
     * @throws RemoteException
     *             Cannot communicate with SAS Open Metadata Server.
     * @throws MetadataPromotionException
     * @return operation status return code.
     */
    int updateColumnAssociations(ImportOperationInterface operation, MdFactory factory,
            List lConnectionPoints, List lUpdatedConnections) throws RemoteException,
            MetadataPromotionException
    {
        // Status bits: 4 marks a column point that found no same-named column in its table's
        // target, and 8 marks a metadata error. They are ORed, so both together give 12.
        int iRC = 0;
        List lColumnCPs = new ArrayList();
        List lTableCPs = new ArrayList();
        // Separate connections by type.
        Iterator iterConnections = lConnectionPoints.iterator();
        // Splits the points by metadata type: Column points go one way, PhysicalTable and
        // ExternalTable points go into the table list. Points of any other type, RelationalTable
        // included, take no part in the grouping pass.
        while (iterConnections.hasNext())
        {
            ConnectionPointInterface connPoint = (ConnectionPointInterface) iterConnections.next();
            if ("Column".equals(connPoint.getMetadataType()))
            {
                lColumnCPs.add(connPoint);
            } else if ("PhysicalTable".equals(connPoint.getMetadataType()))
            {
                lTableCPs.add(connPoint);
            }else if ("ExternalTable".equals(connPoint.getMetadataType()))
            {
                lTableCPs.add(connPoint);
            }
        }

        
        // for archives older than 9.2, the columns of deselected tables need to be handled separately
        if (operation.getPackageFileVersion() < 9200)
        {
            for(Iterator iterator = lTableCPs.iterator(); iterator.hasNext();)
            {
                // The cast requires the concrete ConnectionPoint type, whose source and target ids
                // are read here.
                ConnectionPoint tableConnection = (ConnectionPoint)iterator.next();
                String id = tableConnection.getSourceID();
                String tId = tableConnection.getTargetID();
                    
                // if the column is associated with a table that was not selected, but has import status of None,
                // we need to activate this table's columns connection points
                if (tId != null && !tId.equals(id) ) // if src id = target id skip the table easily
                {
                    // get the list of all de-selected tables
                    Map deseletionItemsMap = operation.getDeselectedItems();
                    // The map is re-read for each table, and getDeselectedImportItem reads it
                    // again; a null map skips the table.
                    if (deseletionItemsMap != null)
                    {
                        // see if the table with the same id as this column is de-selected
                        ImportItemInterface importedTable = getDeselectedImportItem(operation, id);
                        // see if the found table has None as import state
                        if (importedTable != null && (importedTable.getImportState() == 0))
                        {
                            // get list of its columns
                            Map tableMap = operation.getAssociationsForObject(importedTable, "<Template><PhysicalTable Name=\"\" ><Columns><Column Name=\"\" SASColumnType=\"\"></Column></Columns></PhysicalTable><RelationalTable Name=\"\" ><Columns><Column Name=\"\" SASColumnType=\"\"></Column></Columns></RelationalTable></Template>");
                            // The result is keyed by item id. Its "Columns" entry is a list of
                            // maps, each of which may carry an "Id" naming a column point.
                            Map tableMapping = (Map)tableMap.get(importedTable.getID());
                            if (tableMapping != null)
                            {
                                List columns = (List)tableMapping.get("Columns");
                                for(Iterator schemaIter = columns.iterator(); schemaIter.hasNext(); )
                                {
                                    Map columnMap =  (Map)schemaIter.next();
                                    String columnId = (String)columnMap.get("Id");
                                    if (columnId != null)
                                    {
                                         ConnectionPoint connPoint = (ConnectionPoint)operation.getConnectionManager().getConnection(columnId);
                                         if (connPoint != null)
                                         {
                                            // Activation happens even for a point already in the
                                            // list; the contains check only keeps the list free of
                                            // duplicates before the grouping below.
                                            this.activateConnectionPoint(connPoint);
                                            if ( !lColumnCPs.contains(connPoint))
                                            {
                                                // add these columns to the list and let the code below process them as usual
                                                lColumnCPs.add(connPoint);
                                            }
                                         }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        
        // Group the column connection points by their table search string, so each column can be
        // matched to one of the available table connection points.
        // The key is the normalized table search string and the value is the list of column
        // connection points for that table.
        Map mapColumns = new HashMap();
        Iterator iterColumnCPs = lColumnCPs.iterator();
        while (iterColumnCPs.hasNext())
        {
            ConnectionPointInterface cpColumn = (ConnectionPointInterface) iterColumnCPs.next();
            //modify source table search string returned from column connection point
            String sColumnSearch = cpColumn.getSourceSearchString();
            String sTableSearch = "[Table/*";
            int iStartIndex = sColumnSearch.indexOf(sTableSearch) + sTableSearch.length();
            sTableSearch = sColumnSearch.substring(iStartIndex);
            sTableSearch = sTableSearch.replaceFirst("]/", "][");
            //add star in front of table search to normalize it as the 'key'
            sTableSearch = '*' + sTableSearch;
            // All columns of one table share one key, so the target table is loaded once per group
            // rather than once per column.
            List lColumns = (List) mapColumns.get(sTableSearch);
            if (lColumns != null)
            {
                lColumns.add(cpColumn);
            } else
            {
                lColumns = new ArrayList();
                lColumns.add(cpColumn);
                mapColumns.put(sTableSearch, lColumns);
            }
        }

        // The store lives for both passes and is disposed in the finally block, including when an
        // MdException returns early.
        MdObjectStore mdStore = factory.createObjectStore(null,
                "JobImportListener:TableConnectionPanel:updateColumnAssociations");

        // check property to find out if case-sensitive (case-insensitive is default) column mapping is needed
        boolean ignoreCase = true;
        String caseValue = System.getProperty(JobConnectionManager.PROPERTY_CASE_SENSITIVE_MATCH);
        if (caseValue != null)
        {
            // Only these two spellings, in any case, turn on case-sensitive matching; for example
            // "TRUE" does, while "yes" does not.
            if (caseValue.equalsIgnoreCase("true") || caseValue.equalsIgnoreCase("y"))
            {
                ignoreCase = false;
                operation.getLogger().debug("Applying case-sensitive matching during column mapping.");
            }
        }

        try
        {
            // Each key is one source table whose column points need a target column.
            Iterator iterTables = mapColumns.keySet().iterator();
            while (iterTables.hasNext())
            {
                String sTableSearch = (String) iterTables.next();
                DataTable mdTable = null;

                // Instantiate DataTable based on the table connection point.
                Iterator iterTableCPs = lTableCPs.iterator();
                while (iterTableCPs.hasNext())
                {
                    ConnectionPointInterface cpTable = (ConnectionPointInterface) iterTableCPs
                            .next();
                    // The first table point with exactly the same search string decides the group.
                    // If that point has no target id, mdTable stays null and the whole group is
                    // left for the second pass.
                    if (sTableSearch.equals(cpTable.getSourceSearchString()))
                    {
                        if (cpTable.getTargetID() != null)
                        {
                            // Loads the target table through the factory using the table point's
                            // name, metadata type and target id.
                            mdTable = (DataTable) factory.createComplexMetadataObject(mdStore,
                                    cpTable.getName(), cpTable.getMetadataType(), cpTable
                                            .getTargetID());
                        }
                        break;
                    }
                }
                if (mdTable != null)
                {
                    // Load all columns for the target table
                    List lSourceColumns = (List) mapColumns.get(sTableSearch);
                    // A copy of the target columns, so matched entries can be removed without
                    // touching the table's own list.
                    List lTargetColumns = new ArrayList(mdTable.getColumns());
                    // A group whose target table has no columns is skipped entirely, and its
                    // column points keep whatever target they had.
                    if (lSourceColumns != null && !lSourceColumns.isEmpty()
                            && lTargetColumns != null && !lTargetColumns.isEmpty())
                    {
                        Iterator iterSourceColumns = lSourceColumns.iterator();
                        while (iterSourceColumns.hasNext())
                        {
                            ConnectionPointInterface cpColumn = (ConnectionPointInterface) iterSourceColumns
                                    .next();
                            // The column point's name is compared with each remaining target
                            // column, and the first match wins.
                            String sColumnName = cpColumn.getName();

                            // look for the column in the target table by name
                            Iterator iterTargetColumns = lTargetColumns.iterator();
                            while (iterTargetColumns.hasNext())
                            {
                                Column mdColumn = (Column) iterTargetColumns.next();

                                //replace column target id only if the column name is matching
                                if (isMatchingName(sColumnName, mdColumn.getName(), ignoreCase))
                                {
                                    // Map this column to the target table
                                    cpColumn.setTargetID(mdColumn.getFQID());
                                    // Only this pass reports its matches through
                                    // lUpdatedConnections; the second pass changes target ids
                                    // without adding them to the list.
                                    lUpdatedConnections.add(cpColumn);
                                    // Removing the match keeps two source columns from taking the
                                    // same target. With targets [A, a] and case-insensitive
                                    // matching, source "A" takes A; source "a" then sees only [a]
                                    // and takes a.
                                    iterTargetColumns.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Still need to try mapping the columns whose parent tables were excluded from import.
            Iterator iterator = lConnectionPoints.iterator();
            while (iterator.hasNext())
            {
                ConnectionPointInterface cp = (ConnectionPointInterface) iterator.next();
                // Inactive points and points that already have a target id are left as they are,
                // so a column matched in the first pass is not redone.
                if (cp.isActive())
                {
                    String targetId = cp.getTargetID();
                    // take care of columns first only
                    if (targetId == null || targetId.length() == 0)
                    {
                        if (cp.getMetadataType().equals("Column"))
                        {
                            ConnectionPointInterface tableCP = null;
                            // check if the table is mapped to an ID
                            String tableID = cp.getUserDefinedProperty(SOURCE_TABLE_ID); 
                            // A recorded table id takes precedence over the deferred search
                            // string. When neither property is present, tableCP stays null and the
                            // column is skipped without a warning.
                            if (tableID == null)
                            {
                                // try to use deferred search string
                                String tableSearch = cp.getUserDefinedProperty(SOURCE_TABLE_SEARCH);
                                if (tableSearch != null)
                                {
                                    // Tries PhysicalTable, ExternalTable and RelationalTable
                                    // points in turn; for older archives it also retries without
                                    // the deployed-components step.
                                    tableCP = getConnectionBySearchString(operation, tableSearch);
                                }
                            }
                            else
                            {
                                // use provided ID
                                tableCP = operation.getConnectionManager().getConnection(tableID);
                            }
                            
                            if (tableCP != null)
                            {
                                // A table point with no target id gives nothing to load, so the
                                // column stays unmapped and no warning is logged.
                                String targetTableId = tableCP.getTargetID();
                                if (targetTableId != null)
                                {
                                    // The target table is loaded again for each such column; the
                                    // first pass's loaded tables are not reused.
                                    DataTable mdTable = (DataTable) factory
                                            .createComplexMetadataObject(mdStore,
                                                    tableCP.getName(), tableCP.getMetadataType(),
                                                    targetTableId);
                                    List columns = mdTable.getColumns();
                                    for (Iterator tableColumnsIter = columns.iterator(); tableColumnsIter
                                            .hasNext();)
                                    {
                                        Column column = (Column) tableColumnsIter.next();
                                        // The first target column whose name matches wins. Unlike
                                        // the first pass, matched columns are not removed, so two
                                        // column points may map to the same target column here.
                                        if (isMatchingName(column.getName(), cp.getName(), ignoreCase))
                                        {
                                            cp.setTargetID(column.getId());
                                            break;
                                        }
                                    }
                                    String targetCPid = cp.getTargetID();
                                    // An empty result is logged as a warning naming the table and
                                    // the column, and bit 4 is set. For example, two unmatched
                                    // columns still leave iRC at 4.
                                    if (targetCPid == null || targetCPid.length() == 0)
                                    {
                                        operation.getLogger().warn(
                                                UtilMisc.getMessage(
                                                        RB
                                                                .getStringResource("JobImportListener.ColumnConnectionForTableNotFound.fmt"),
                                                        tableCP.getName(), cp.getName()));
                                        iRC |= 4;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (MdException mde)
        {
            // A metadata error is logged and returned as bit 8 together with any bit 4 already
            // set. RemoteException is not caught here and propagates after the finally block runs.
            operation.getLogger().error(mde.getLocalizedMessage(), mde);
            iRC |= 8;
            return iRC;
        } finally
        {
            mdStore.dispose();
        }

        return iRC;
    }

    /**
     * Compare two column names for equality
     * @param name1 column name 1
     * @param name2 column name 2
     * @param ignoreCase boolean stating to use case-insensitive comparison
     * @return true if names match
     */
    private boolean isMatchingName(String name1, String name2, boolean ignoreCase)
    {
        // name1 must not be null. A null name2 simply yields false in both modes.
        return ignoreCase ? name1.equalsIgnoreCase(name2) : name1.equals(name2);
    }

    /**
     * Set the target id for connection points that correspond to 
     * mining result table objects.
     * @param operation
     * @param metadataFactory
     * @param lConnectionPoints
     * @param connections
     * @return status of operation
     * @throws MetadataPromotionException
     * @throws RemoteException
     */
    int updateMiningResultTables(ImportOperationInterface operation, MdFactory metadataFactory,
            List lConnectionPoints, List connections) throws MetadataPromotionException,
            RemoteException
    {
        // Always returned as 0 in the shown flow; metadata failures are rethrown as
        // MetadataPromotionException.
        int iRC = 0;
        try
        {
            // The same option value the export pass uses for loading jobs, passed unchanged to
            // getMetadataAllDepths.
            int iOptions = 268;

            List lMiningResultsCps = new ArrayList();
            List lRelationalTables = new ArrayList();

            // Separate mining results by type.
            Iterator iterConnections = lConnectionPoints.iterator();
            while (iterConnections.hasNext())
            {
                ConnectionPointInterface connPoint = (ConnectionPointInterface) iterConnections
                        .next();

                // A mining result point is usable only once it has a target id. If it has none,
                // the target id of the import item with the same source id is copied onto it.
                // Points with neither are dropped.
                if ("MiningResult".equals(connPoint.getMetadataType()))
                {
                    if (connPoint.getTargetID() != null)
                        lMiningResultsCps.add(connPoint);
                    else
                    {
                        ImportItemInterface ii = operation.getImportItem(connPoint.getSourceID());
                        if (ii != null && ii.getTargetID() != null)
                        {
                            connPoint.setTargetID(ii.getTargetID());
                            lMiningResultsCps.add(connPoint);
                        }
                    }
                } else if ("RelationalTable".equals(connPoint.getMetadataType()))
                {
                    // Only RelationalTable points are candidates; those without
                    // MININGRESULT_SOURCE_ID are passed over in the loop below.
                    lRelationalTables.add(connPoint);
                }
            }

            // The list only gates the table loop. When no mining result was resolved nothing
            // happens, and the lookup below goes through the connection manager by id.
            if (lMiningResultsCps.size() > 0)
            {
                for (Iterator iterator = lRelationalTables.iterator(); iterator.hasNext();)
                {
                    ConnectionPointInterface tableCP = (ConnectionPointInterface) iterator.next();
                    // Set at export by analyzeJobObjectConnectionsOnExport for tables found under
                    // a classifier map's mining result.
                    String mrSrcId = tableCP.getUserDefinedProperty(MININGRESULT_SOURCE_ID);
                    String targetId = null;
                    if (mrSrcId != null && mrSrcId.length() > 0)
                    {
                        ConnectionPointInterface mrCp = operation.getConnectionManager()
                                .getConnection(mrSrcId);
                        if (mrCp != null)
                        {
                            String miningresultTargetId = mrCp.getTargetID();
                            if (miningresultTargetId != null && miningresultTargetId.length() > 0)
                            {
                                // Loads the target mining result with only its transformation
                                // sources, which are the tables it reads in the target repository.
                                MiningResult targetResult = (MiningResult) operation.getStore()
                                        .getFactory().getOMIUtil().getMetadataAllDepths(
                                                operation.getStore(), "MiningResult",
                                                miningresultTargetId, null, null,
                                                "<Templates><MiningResults><TransformationSources/></MiningResults></Templates>",
                                                iOptions);
                                List srcTables = targetResult.getTransformationSources();
                                // The extra loop condition stops at the first match, so among
                                // several same-named relational tables the first listed one is
                                // used.
                                for (Iterator srcTablesIter = srcTables.iterator(); srcTablesIter.hasNext()
                                        && targetId == null;)
                                {
                                    Root srcTableObject = (Root) srcTablesIter.next();
                                    // The name comparison is exact and case-sensitive, against the
                                    // name on the source table's point.
                                    if (srcTableObject instanceof RelationalTable
                                            && srcTableObject.getName().equals(tableCP.getName()))
                                    {
                                        targetId = srcTableObject.getId();
                                    }
                                }
                            }
                        }
                    }
                    // Without a match the table point keeps its current target id.
                    if (targetId != null)
                        tableCP.setTargetID(targetId);
                }
            }
        } catch (MdException e)
        {
            throw new MetadataPromotionException(e);
        }

        return iRC;
    }

    /**
     * For the parent of the current column object, create a table connection point.  This method
     * also sets flags in case there is no table parent on the import list.
     * 
     * @param operation The import operation.
     * @param importItem The import item to associate with the table connection point.
     * @param column the column object. 
     */
    private void createTableCPforColumn(ImportOperationInterface operation, ImportItemInterface importItem, Map column)
    {
        // Gives the parent table of one column map a connection point on import, or associates an
        // existing one with the import item. A column without a point, or whose public type is
        // neither null nor "Column", is ignored. A column already carrying SOURCE_TABLE_ID only
        // links that table point. Otherwise the table is found through the column map's "Table"
        // entry, or through a search string parsed from the column's own search string. If neither
        // finds it, an unknown PhysicalTable point is created.
        ConnectionPointInterface colCP = operation.getConnectionManager().getConnection((String) column.get("Id"));
        // skip columns without a connection point
        if (colCP == null) return;
        
        String colCpPublicType = colCP.getPublicType();
        
        if (colCP != null && (colCpPublicType == null || colCpPublicType.equals("Column")))
        {
            // Archives that recorded the table id at export skip the parsing, because the table
            // point is reached directly.
            String sourceTableId = colCP.getUserDefinedProperty(JobConnectionManager.SOURCE_TABLE_ID);
            if (sourceTableId != null && sourceTableId.length() > 0)
            {
                ConnectionPointInterface tableCP = operation.getConnectionManager().getConnection(sourceTableId);
                if (tableCP != null)
                {
                    tableCP.addAssociatedObject(importItem);
                }
            }
            else
            {          
                /*
                 * The column has a connection point; its parent table also needs a separate connection point.
                 */
                String columnSourceSearchString = colCP.getSourceSearchString();
                int tpIndex;
                String libraryName = "";
                String tableSourceSearchString = "";
                String tableName = "";
                if (columnSourceSearchString.length() > 15)
                {
                    // lastIndexOf selects the last table step when the string holds several. The
                    // offset of 15 lands on the first character of the table name.
                    int startIndex = columnSourceSearchString.lastIndexOf("Table/*[@Name='") + 15;
                    // When the pattern is missing, lastIndexOf gives -1 and startIndex is 14. A
                    // match at position 0 gives exactly 15, and this check excludes it too.
                    if (startIndex > 15) // make sure the table name pattern was found
                    {
                        // The name runs up to the next quote; in the example it is "T1".
                        int endIndex = columnSourceSearchString.indexOf("'", startIndex);
                        tableName = columnSourceSearchString.substring(startIndex, endIndex);
                        // Stepping back 7 lands on the "@" before Name, so prefixing "*[" rebuilds
                        // "*[@Name='T1']/TablePackage/...".
                        String searchString = "*[" + columnSourceSearchString.substring(startIndex - 7);
                        int slashIndex = searchString.indexOf("/");
                        if (slashIndex >= 0)
                        {
                            // Replaces the first "/" with "[", nesting the library step inside the
                            // table predicate, the same result as the export-side derivation.
                            tableSourceSearchString = searchString.substring(0, slashIndex) + "["
                                    + searchString.substring(slashIndex + 1, searchString.length());
                            tpIndex = tableSourceSearchString.lastIndexOf("TablePackage/*[@Name='");
                            if (tpIndex > -1)
                            {
                                int startLNIndex = tableSourceSearchString.lastIndexOf("TablePackage/*[@Name='") + 22;
                                int endLNIndex = tableSourceSearchString.indexOf("'", startLNIndex);
                                if (endLNIndex > startLNIndex)
                                {
                                    libraryName = tableSourceSearchString.substring(startLNIndex, endLNIndex);
                                }
                            }
                        }
                    }
                    // The "Table" entry comes from the template with the column's table Name, Desc
                    // and SASTableName; only the first table is used.
                    List tables = (List) column.get("Table");
                    if (tables != null && tables.size() > 0)
                    {
                        // Use the first parent table.
                        Map table = (Map) tables.get(0);
                        String tableMetadataType = (String)table.get("MetadataObjectType");
                        /*
                         * Now set some stuff on the parent table connection.
                         */
                        String tableId = (String) table.get("Id");
                        ConnectionPointInterface tableCP = operation.getConnectionManager().getConnection(tableId);
                        // Find out if we have associated import item.
                        ImportItemInterface ii = operation.getImportItem(tableId);
                        if (ii == null)
                        {
                            // This table was not selected, so look among the deselected items.
                            ii = getDeselectedImportItem(
                                    operation, tableId);
                        }
                        // An item that is found and has an import state other than 0 means the
                        // table is already handled. Its point is deactivated, unless it is a
                        // RelationalTable, and the column still gets its table id.
                        if (ii != null && ii.getImportState() != 0 && tableCP != null)
                        {
                            // The table exists and is already being imported, so its columns are processed along with it.
                            this.deActivateConnectionPoint(tableCP);
                            this.setSourceTableId(colCP, tableId);
                        }
                        else if (tableCP == null)
                        {
                            // There is no table, we need to create.
                            tableCP = operation.getConnectionManager().createConnection(tableMetadataType,
                                    tableId, (String) table.get("Name"));
                            tableCP.addAssociatedObject(importItem);
                            this.setSourceTableId(colCP, tableId);
                            // RelationalTable and other types keep whatever public type
                            // createConnection gave the point.
                            this.setConnectionPointPublicTypeFromMetadataType(tableMetadataType, tableCP);
                            this.activateConnectionPoint(tableCP);
                            tableCP.setDescription((String) table.get("Desc"));
                            tableCP.addUserDefinedProperty(TABLE_NAME, (String) table.get("SASTableName"));
                            tableCP.addUserDefinedProperty(LIBRARY, libraryName);
                        } else
                        {
                            // The table connection point exists.
                            this.setSourceTableId(colCP, tableId);
                            // An existing point whose item is in state 0 keeps its active flag.
                            // Only a table with no item at all is activated.
                            if (ii == null)
                            {
                                // The table was found, but it wasn't selected for import.
                                this.activateConnectionPoint(tableCP);
                            }
                        }
                    } else
                    {
                        /*
                         * No parent table was returned with the column, so search for the table
                         * connection point by its search string.
                         */
                        ConnectionPointInterface tableCP = getConnectionBySearchString(operation, tableSourceSearchString); 
                        if (tableCP == null)
                        {
                            // A match among the unknown points is reused instead of a new one
                            // being created below.
                            tableCP = getUnknownConnection(operation, tableSourceSearchString);
                            if (tableCP != null)
                            {
                                //unknown connection points will only use a key for the table search string if there is no SOURCE_TABLE_ID
                                Map userProps = colCP.getUserDefinedProperties();
                                // An existing SOURCE_TABLE_ID or SOURCE_TABLE_SEARCH is kept, so
                                // an earlier resolution is not overwritten by this search string.
                                if (!userProps.containsKey(SOURCE_TABLE_ID) && !userProps.containsKey(SOURCE_TABLE_SEARCH))
                                {
                                    colCP.addUserDefinedProperty(SOURCE_TABLE_SEARCH, tableSourceSearchString);
                                }
                            }
                        } else
                        {
                            // The table's source id is recorded, so the second pass of
                            // updateColumnAssociations can reach the point by id.
                            colCP.addUserDefinedProperty(SOURCE_TABLE_ID, tableCP.getSourceID());
                        }
                        // Reached only when neither a known nor an unknown point matched. An empty
                        // search string, which parsing failure leaves, creates nothing.
                        if (tableCP == null && tableSourceSearchString.length() > 0) {
                            // we didn't find metadata table at all.  Add deferred search for table columns to resolve.
                            tableCP = operation.getConnectionManager().createUnknownConnection("PhysicalTable",
                                    tableName);
                            tableCP.addAssociatedObject(importItem);
                            this.setConnectionPointPublicTypeFromMetadataType("PhysicalTable", tableCP);
                            // The unknown point carries the table search string, so later columns
                            // with the same derived search find it through getUnknownConnection
                            // rather than creating another point.
                            tableCP.addSourceSearch(tableSourceSearchString);
                            colCP.addUserDefinedProperty(JobConnectionManager.SOURCE_TABLE_SEARCH, tableSourceSearchString);
                            this.activateConnectionPoint(tableCP);
                            tableCP.addUserDefinedProperty(JobConnectionManager.LIBRARY, libraryName);
                        }
                    }
                } else
                {
                    operation.getLogger().debug("Invalid table search string for column: " + columnSourceSearchString);
                }
            }
        }
        
    }

    /**
     * Find a table connection point in the package with a certain search string by looking at all physical "types"
     * @param operation the operation interface.
     * @param tableSourceSearchString the search string for the original table.
     * 
     * @return the connection point for the table if found, otherwise null.
     */
    private ConnectionPointInterface getConnectionBySearchString(ImportOperationInterface operation, String tableSourceSearchString)
    {
        // Metadata types are tried in the order PhysicalTable, ExternalTable, RelationalTable, and
        // the first point found is returned.
        ConnectionPointInterface tableCP = operation.getConnectionManager().getConnectionBySearchString(ConnectionObjectType.MetadataType, 
                "PhysicalTable", tableSourceSearchString);
        if (tableCP == null)
        {
            tableCP = operation.getConnectionManager().getConnectionBySearchString(ConnectionObjectType.MetadataType, 
                    "ExternalTable", tableSourceSearchString);
            
            if (tableCP == null)
            {
                tableCP = operation.getConnectionManager().getConnectionBySearchString(ConnectionObjectType.MetadataType, 
                        "RelationalTable", tableSourceSearchString);
            }
        }
        // special check if this is a pre 9.2 archive and the physical table was part of a deployed data file.
        if (tableCP == null && operation.getPackageFileVersion() < 9200)
        {
            int indexOfDeplComp = tableSourceSearchString.indexOf("/DeployedComponents/*");
            // Requires the step after position 0; a string beginning with it is not shortened.
            if (indexOfDeplComp > 0)
            {
                String newSearchString = tableSourceSearchString.substring(0, indexOfDeplComp);
                newSearchString = newSearchString + "]";            
                tableCP = operation.getConnectionManager().getConnectionBySearchString(ConnectionObjectType.MetadataType, 
                        "PhysicalTable", newSearchString);
                
                if (tableCP == null)
                {
                    tableCP = operation.getConnectionManager().getConnectionBySearchString(ConnectionObjectType.MetadataType, 
                            "ExternalTable", newSearchString);
                    
                    if (tableCP == null)
                    {
                        tableCP = operation.getConnectionManager().getConnectionBySearchString(ConnectionObjectType.MetadataType, 
                                "RelationalTable", newSearchString);
                    }
                }
            }
        }
        
        return tableCP;
    }
    
    /**
     * Set the source table id of a given connection point (column) to another connection id (table). 
     * @param colCP
     * @param tableId
     */
    private void setSourceTableId(ConnectionPointInterface colCP, String tableId)
    {
        // The first table id recorded on a column is kept; later calls with another id leave it
        // unchanged.
        if (colCP != null)
        {
            String id = colCP.getUserDefinedProperty(SOURCE_TABLE_ID);
            if (id == null)
            {
                colCP.addUserDefinedProperty(SOURCE_TABLE_ID, tableId);
            }
        }
    }

    /**
     * Set the public type of the connection point based on the metadata type.
     * @param tableMetadataType
     * @param cp
     */
    private void setConnectionPointPublicTypeFromMetadataType(String tableMetadataType, ConnectionPointInterface cp)
    {
        // PhysicalTable becomes "Table" and ExternalTable becomes "ExternalFile". Any other type,
        // or null, leaves the public type unchanged.
        if (tableMetadataType != null)
        {
            if ("PhysicalTable".equals(tableMetadataType))
            {
                cp.setPublicType("Table");
            }
            else if ("ExternalTable".equals(tableMetadataType))
            {
                cp.setPublicType("ExternalFile");
            }
        }
    }
    
    /**
     * Get the first unknown connection point that matches a given search string.
     * @param operation the operation interface
     * @param searchString the search string to use to find an 'unknown' connection
     * @return a connection if found, otherwise null
     */
    private ConnectionPointInterface getUnknownConnection(ImportOperationInterface operation, String searchString)
    {
        // An empty or null search string returns null without reading the unknown points.
        ConnectionPointInterface returnValue = null;
        if (searchString != null && searchString.length() > 0) 
        {
            List unknownConnections = operation.getConnectionManager().getUnknownConnections();
            // The loop condition stops at the first point whose source search string equals the
            // given one exactly.
            for (Iterator iterator = unknownConnections.iterator(); iterator.hasNext() && returnValue == null;)
            {
                ConnectionPointInterface cpTest = (ConnectionPointInterface)iterator.next();
                if (searchString.equals(cpTest.getSourceSearchString()))
                {
                    returnValue = cpTest;
                }
            }
        }
        return returnValue;
    }
    
    /**
     * Deactivate an active connection point that is not a relational table.
     * @param cp
     */
    private void deActivateConnectionPoint(ConnectionPointInterface cp)
    {
        // RelationalTable points are never switched off here. The cast requires the concrete
        // ConnectionPoint class, which carries the setter.
        if (cp.isActive())
        {
            if (!"RelationalTable".equals(cp.getMetadataType()))
            {
                ConnectionPoint cps = (ConnectionPoint)cp;
                cps.setActive(false);
            }
        }
    }
    
    private void activateConnectionPoint(ConnectionPointInterface cp)
    {
        // The mirror of deActivateConnectionPoint: only inactive points that are not
        // RelationalTable are switched on, through the same cast.
        if (!cp.isActive())
        {
            if (!"RelationalTable".equals(cp.getMetadataType()))
            {
                ConnectionPoint cps = (ConnectionPoint)cp;
                cps.setActive(true);
            }
        }
    }
    
    /**
     * Get the deselected Import Item Interface object that has a matching ID. 
     * @param operation The Import Operation Interface.
     * @param tableId The ID of the Import Item.
     * @return The ImportItemInterface if found, otherwise null.
     */
   ImportItemInterface getDeselectedImportItem(ImportOperationInterface operation, String tableId)
    {
        // The deselected map's values are collections of import items. They are flattened into one
        // list and searched for the first id equal to tableId, ignoring case.
        List allObjects = new ArrayList();
        Map deselectedItems = operation.getDeselectedItems();
        if (deselectedItems != null)
        {
            Collection coll = operation.getDeselectedItems().values();
            // get entire list of all associated objects
            Iterator iter = coll.iterator();
            while (iter.hasNext())
            {
                allObjects.addAll((Collection) iter.next());
            }
            Iterator allObjectsIter = allObjects.iterator();
            while (allObjectsIter.hasNext())
            {
                ImportItemInterface importItem = (ImportItemInterface)allObjectsIter.next();
                if (tableId.equalsIgnoreCase(importItem.getID()))
                {
                    return importItem;
                }
            }
        }
        return null;
    }

  /**
   * For jobs being imported, scan metadata and identify which columns are associated with tables to be imported.
   * 
   * @param listener  Job import listener.
   * @param operation  Import operation interface.
   * @param objects  The list of items to be imported.
   * @return The result of the operation.
   * @throws MetadataPromotionException
   */
     int analyzeJobObjectConnectionsOnImport(JobImportListener listener, ImportOperationInterface operation,
            List objects) throws MetadataPromotionException
    {
        // Always returned as 0 in both branches shown.
        int iRC = 0;
        int index = 1;
        int importItemCount = objects.size();
        // For archives of version 9200 and above, column points already carry SOURCE_TABLE_ID
        // from export, so only the association with the import item is added. Older archives take
        // the template scan below, which rebuilds table points from column metadata.
        if (operation.getPackageFileVersion() >= 9200)
        {
            // get parent table information for column from the column connection points.
            Iterator iterImportItems = objects.iterator();
            while (iterImportItems.hasNext())
            {
                ImportItemInterface importItem = (ImportItemInterface) iterImportItems.next();
                listener.fireDisplayMessage(StatusMessageUtil.createAnalyzingMessage(importItem.getTypeInterface(), importItem.getName(), index++, importItemCount));
                // Iterates a snapshot, so changes to the item's connection-point list made while
                // associating table points do not disturb the loop.
                List cpsCopy = new ArrayList(importItem.getConnectionPoints());
                Iterator cpIter = cpsCopy.iterator();
                while (cpIter.hasNext())
                {
                    ConnectionPointInterface pt = (ConnectionPointInterface)cpIter.next();
                    // Only column points are considered; the public type comparison ignores case.
                    if ("Column".equalsIgnoreCase(pt.getPublicType())) 
                    {
                        String sourceTableId = pt.getUserDefinedProperty(SOURCE_TABLE_ID);
                        if (sourceTableId != null && sourceTableId.length() > 0) 
                        {
                            // A recorded table id without a matching point is skipped silently.
                            ConnectionPointInterface tableCP = operation.getConnectionManager().getConnection(sourceTableId);
                            if (tableCP != null)
                            {
                                tableCP.addAssociatedObject(importItem);
                            }
                        }
                    }
                }
            }
        }
        else
        {
        // Fetches every item's job graph in one request, down to each column with its table's
        // Name, Desc and SASTableName. The result maps are keyed by item id.
        Map mapAllImportedJobs = operation
                .getAssociationsForObjects(
                        objects,
                        "<Template><Job Name=\"\"><JobActivities><TransformationActivity Name=\"\"><Steps><TransformationStep Name=\"\"><Transformations><ClassifierMap Name=\"\"><TriggeredEvents><Event Name=\"\"><SourceTransformations><FeatureMap Name=\"\"><FeatureSources><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureSources><FeatureTargets><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureTargets></FeatureMap></SourceTransformations><PropertySets><PropertySet Name=\"\"><SetProperties><Property Name=\"\"><TargetTransformations><FeatureMap Name=\"\"><TransformationSources><FeatureMap Name=\"\"><FeatureSources><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureSources><FeatureTargets><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureTargets></FeatureMap></TransformationSources></FeatureMap></TargetTransformations></Property></SetProperties></PropertySet></PropertySets></Event></TriggeredEvents><FeatureMaps><FeatureMap Name=\"\"><TransformationSources><FeatureMap Name=\"\"><FeatureSources><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureSources><FeatureTargets><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureTargets></FeatureMap></TransformationSources><FeatureTargets><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureTargets><FeatureSources><Column Name=\"\"><Table Name=\"\" Desc=\"\" SASTableName=\"\"/></Column></FeatureSources></FeatureMap></FeatureMaps></ClassifierMap></Transformations></TransformationStep></Steps></TransformationActivity></JobActivities></Job></Template>");

        Iterator iterImportItems = objects.iterator();
        while (iterImportItems.hasNext())
        {
            ImportItemInterface importItem = (ImportItemInterface) iterImportItems.next();
            listener.fireDisplayMessage(StatusMessageUtil.createAnalyzingMessage(importItem.getTypeInterface(), importItem.getName(), index++, importItemCount));
            // Items missing from the result are skipped; each level below is null-checked the same
            // way.
            Map mapJobInformation = (Map) mapAllImportedJobs.get(importItem.getID());
            if(mapJobInformation != null)
            {
                List listJobSourceCode = (List) mapJobInformation.get("JobActivities");
                if(listJobSourceCode != null)
                {
                    for (Iterator iterator = listJobSourceCode.iterator(); iterator.hasNext();)
                    {
                        Map transformationActivity = (Map) iterator.next();

                        List steps = (List) transformationActivity.get("Steps");
                        if (steps != null)
                        {
                            for (int i = 0; i < steps.size(); i++)
                            {
                                Map step = (Map) steps.get(i);

                                List transformations = (List) step.get("Transformations");
                                if (transformations != null)
                                {
                                    for (Iterator tsIter = transformations.iterator(); tsIter
                                            .hasNext();)
                                    {
                                        Map transformation = (Map) tsIter.next();

                                        // Set connection points for triggered events.
                                        List events = (List) transformation.get("TriggeredEvents");
                                        if (events != null)
                                        {
                                            for (Iterator eventIter = events.iterator(); eventIter
                                                    .hasNext();)
                                            {
                                                Map event = (Map) eventIter.next();

                                                List srcTransformations = (List) event
                                                        .get("SourceTransformations");
                                                if (srcTransformations != null)
                                                {
                                                    for (Iterator featureMapIter = srcTransformations
                                                            .iterator(); featureMapIter.hasNext();)
                                                    {
                                                        Map featureMap = (Map) featureMapIter.next();

                                                        List featureSources = (List) featureMap
                                                                .get("FeatureSources");
                                                        if (featureSources != null)
                                                        {
                                                            for (Iterator featureSrcsIter = featureSources
                                                                    .iterator(); featureSrcsIter
                                                                    .hasNext();)
                                                            {
                                                                Map column = (Map) featureSrcsIter
                                                                        .next();
                                                                // Each column map may create, activate or link a
                                                                // table point, depending on the state of its table.
                                                                this.createTableCPforColumn(operation, importItem, column);
                                                            }
                                                        }
                                                        List featureTargets = (List) featureMap
                                                                .get("FeatureTargets");
                                                        if (featureTargets != null)
                                                        {
                                                            for (Iterator featureTargetsIter = featureTargets
                                                                    .iterator(); featureTargetsIter
                                                                    .hasNext();)
                                                            {
                                                                Map column = (Map) featureTargetsIter
                                                                        .next();
                                                                this.createTableCPforColumn(operation, importItem, column);
                                                            }
                                                        }
                                                    }
                                                }

                                                List propertySets = (List) event
                                                        .get("PropertySets");
                                                if (propertySets != null)
                                                {
                                                    for (Iterator propSetIter = propertySets
                                                            .iterator(); propSetIter.hasNext();)
                                                    {
                                                        Map propertySet = (Map) propSetIter.next();

                                                        List setProperties = (List) propertySet
                                                                .get("SetProperties");
                                                        if (setProperties != null)
                                                        {
                                                            for (Iterator setPropsIter = setProperties
                                                                    .iterator(); setPropsIter
                                                                    .hasNext();)
                                                            {
                                                                Map props = (Map) setPropsIter
                                                                        .next();
                                                                List targetTrans = (List) props
                                                                        .get("TargetTransformations");
                                                                if (targetTrans != null)
                                                                {
                                                                    for (Iterator targetTransIter = targetTrans
                                                                            .iterator(); targetTransIter
                                                                            .hasNext();)
                                                                    {
                                                                        Map targetTransformation = (Map) targetTransIter
                                                                                .next();
                                                                        // The property route: target transformations'
                                                                        // FeatureMap sources list the columns, as on export.
                                                                        List tsSrcs = (List) targetTransformation
                                                                                .get("TransformationSources");
                                                                        if (tsSrcs != null)
                                                                        {
                                                                            for (Iterator tsSrcsIter = tsSrcs
                                                                                    .iterator(); tsSrcsIter
                                                                                    .hasNext();)
                                                                            {
                                                                                Map innerFeatureMap = (Map) tsSrcsIter
                                                                                        .next();
                                                                                List featureSrcs = (List) innerFeatureMap
                                                                                        .get("FeatureSources");
                                                                                if (featureSrcs != null)
                                                                                {
                                                                                    for (Iterator featureSrcsIter = featureSrcs
                                                                                            .iterator(); featureSrcsIter
                                                                                            .hasNext();)
                                                                                    {
                                                                                        Map column = (Map) featureSrcsIter
                                                                                                .next();
                                                                                        this.createTableCPforColumn(operation, importItem, column);
                                                                                    }
                                                                                }
                                                                                List featureTargets = (List) innerFeatureMap
                                                                                        .get("FeatureTargets");
                                                                                if (featureTargets != null)
                                                                                {
                                                                                    for (Iterator featureTargetsIter = featureTargets
                                                                                            .iterator(); featureTargetsIter
                                                                                            .hasNext();)
                                                                                    {
                                                                                        Map column = (Map) featureTargetsIter
                                                                                                .next();
                                                                                        this.createTableCPforColumn(operation, importItem, column);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Give connection points to classifier maps and their feature map sources and targets.
                                        List featureMaps = (List) transformation.get("FeatureMaps");
                                        if (featureMaps != null)
                                        {
                                            for (Iterator featureMapsIter = featureMaps.iterator(); featureMapsIter
                                                    .hasNext();)
                                            {
                                                Map featureMap = (Map) featureMapsIter.next();

                                                List transformationSources = (List) featureMap
                                                        .get("TransformationSources");
                                                if (transformationSources != null)
                                                {
                                                    for (Iterator innerFeatureMapIter = transformationSources
                                                            .iterator(); innerFeatureMapIter.hasNext();)
                                                    {
                                                        Map innerFeatureMap = (Map) innerFeatureMapIter
                                                                .next();

                                                        List featureSources = (List) innerFeatureMap
                                                                .get("FeatureSources");
                                                        if (featureSources != null)
                                                        {
                                                            for (Iterator featureSourcesIter = featureSources
                                                                    .iterator(); featureSourcesIter
                                                                    .hasNext();)
                                                            {
                                                                Map column = (Map) featureSourcesIter
                                                                        .next();
                                                                this.createTableCPforColumn(operation, importItem, column);
                                                            }
                                                        }
                                                        List featureTargets = (List) innerFeatureMap
                                                                .get("FeatureTargets");
                                                        if (featureTargets != null)
                                                        {
                                                            for (Iterator featureTargetsIter = featureTargets
                                                                    .iterator(); featureTargetsIter
                                                                    .hasNext();)
                                                            {
                                                                Map column = (Map) featureTargetsIter
                                                                        .next();
                                                                this.createTableCPforColumn(operation, importItem, column);
                                                            }
                                                        }
                                                    }
                                                }
                                                List featureSources = (List) featureMap
                                                        .get("FeatureSources");
                                                if (featureSources != null)
                                                {
                                                    for (Iterator featureSourcesIter = featureSources
                                                            .iterator(); featureSourcesIter
                                                            .hasNext();)
                                                    {
                                                        Map column = (Map) featureSourcesIter
                                                                .next();
                                                        this.createTableCPforColumn(operation, importItem, column);
                                                    }
                                                }
                                                List featureTargets = (List) featureMap
                                                        .get("FeatureTargets");
                                                if (featureTargets != null)
                                                {
                                                    for (Iterator iter = featureTargets.iterator(); iter
                                                            .hasNext();)
                                                    {
                                                        Map column = (Map) iter.next();
                                                        this.createTableCPforColumn(operation, importItem, column);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            } // end iterImportItems while loop
         } // end else loop
        return iRC;
    }

    /**
     * Set the server and file substitution values for potential server and file objects.
     * 
     * @param jobImportListener
     * @param operation
     * @param pathName
     * @param fileSourceCode
     * @param listServerContexts
     * @param importItem
     * @param unknownServerConnection
     * @param count
     * @return the unknown ServerContext point of the import item, or null while it has none
     */
    private ConnectionPointInterface setServerAndFileSubstitutions(JobImportListener jobImportListener,
            ImportOperationInterface operation, String pathName, Map fileSourceCode,
            List listServerContexts, ImportItemInterface importItem,
            ConnectionPointInterface unknownServerConnection, int count)
    {
        // The server name becomes the value of the ".ApplicationServer" substitution. Without any
        // server context it is the unknown point's name.
        String serverName = null;
        String pathNameToUse = pathName;
        // With no server context, an unknown ServerContext point is used, created here when none
        // is passed in; it is returned so that the caller passes it on for the item's next files.
        // Its search matches an application server by ClassIdentifier and by the point's name.
        if (listServerContexts == null || listServerContexts.size() == 0)
        {
            if (unknownServerConnection == null)
            {
                // The unknown point is created once per item, and its search matches an
                // application server whose Name equals the point's name.
                unknownServerConnection = operation.getConnectionManager()
                        .createUnknownConnection(
                                "ServerContext",
                                RB
                                        .getStringResource("JobImportListener.UNKNOWN.Object.fmt.txt"));
                String searchValue = "<Search Value=\"*[@ClassIdentifier='SAS Application Server' and @Name='"
                        + unknownServerConnection.getName() + "']\"/>";
                unknownServerConnection.addSourceSearch(searchValue);
            }
            // The item is associated even when the file name below turns out to be blank.
            unknownServerConnection.addAssociatedObject(importItem);
            serverName = unknownServerConnection.getName();
        } else
        {
            // The first map in the list with a non-null "Name" supplies the server name; maps
            // without one are passed over.
            for (Iterator serverIterator = listServerContexts.iterator(); serverIterator.hasNext() && serverName == null;)
            {
                Map serverObject = (Map) serverIterator.next();
                serverName = (String) serverObject.get("Name");
            }
        }

        String fileName = (String)fileSourceCode.get("FileName");
        // if a count was supplied, inject it into the path name used to identify the file
        if (count > 0)
        {
            pathNameToUse = jobImportListener.fixKeyForCount(pathName, count);
        }
        // A blank or missing file name adds no substitution properties.
        if (fileName != null && fileName.trim().length() > 0)
        {
            // Two properties per file: the path key maps to the decoded file name, and the key
            // with ".ApplicationServer" appended maps to the decoded server name.
            operation.getPropertiesManager().createSubstitutionProperty(importItem, pathNameToUse,
                    ExternalFileUtil.decodeXMLEncodedString(fileName));

            operation.getPropertiesManager().createSubstitutionProperty(importItem,
                    pathNameToUse + ".ApplicationServer",
                    ExternalFileUtil.decodeXMLEncodedString(serverName));
        }
        return unknownServerConnection;
    }

    /**
     * Iterate through a list of transformation sources looking for file and server context attributes for substitutions
     * @param jobImportListener
     * @param operation
     * @param importItem
     * @param pathName
     * @param unknownServerConnection
     * @param txSources
     * @return the unknown ServerContext point of the import item, or null while it has none
     */
    private ConnectionPointInterface setTransformationServerAndFileSubstitutions(JobImportListener jobImportListener,
            ImportOperationInterface operation, ImportItemInterface importItem, String pathName,
            ConnectionPointInterface unknownServerConnection, List txSources)
    {
        // Every source is visited in list order; none is skipped.
        for (int i = 0; i < txSources.size(); i++)
        {
            Map transformationSource = (Map) txSources.get(i);

            // Sources are numbered from 1 in list order. Every source-code file of one source
            // shares that number, so the third source's files use count 3.
            int count = i + 1;
            List listSourceTxSourceCode = (List) transformationSource.get("SourceCode");
            for (Iterator txSourceCodeIter = listSourceTxSourceCode.iterator(); txSourceCodeIter
                    .hasNext();)
            {
                Map txSrcSourceCode = (Map) txSourceCodeIter.next();
                // Each file carries its own deployed components, so files of one source may name
                // different servers.
                List listServerContexts = (List)txSrcSourceCode.get("DeployedComponents");
                unknownServerConnection = setServerAndFileSubstitutions(jobImportListener, operation, pathName, txSrcSourceCode,
                        listServerContexts, importItem, unknownServerConnection, count);
            }
        }
        return unknownServerConnection;
    }

    /**
     * This will be used to create ServerContext and FileLoc objects and then substitute them.
     * 
     * @param jobImportListener
     * @param operation
     * @param objects
     */
    void analyzeJobFileContentImport(JobImportListener jobImportListener,
            ImportOperationInterface operation, List objects) throws MetadataPromotionException
    {
        // Fetches, in one request, every file reachable as source code of the job, its steps, the
        // steps' transformations, and the pre- and post-processing transformations at both levels.
        // Each file comes with its FileName and DeployedComponents.
        Map mapAllImportedJobs = operation
                .getAssociationsForObjects(
                        objects,
                        "<Template><Job><JobActivities><TransformationActivity><Steps><TransformationStep><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode><Transformations><ClassifierMap><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode></ClassifierMap><Select><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode></Select></Transformations><TransformationSources><Transformation><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode></Transformation></TransformationSources><TransformationTargets><Transformation><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode></Transformation></TransformationTargets></TransformationStep></Steps></TransformationActivity></JobActivities><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode><TransformationSources><Transformation><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode></Transformation></TransformationSources><TransformationTargets><Transformation><SourceCode><File FileName=\"\"><DeployedComponents/></File></SourceCode></Transformation></TransformationTargets></Job></Template>");

        // Counts from 1 for the status messages, as in the other analysis methods.
        int index = 1;
        int importItemCount = objects.size();
        Iterator iterImportItems = objects.iterator();
        while (iterImportItems.hasNext())
        {
            ImportItemInterface importItem = (ImportItemInterface) iterImportItems.next();
            jobImportListener.fireDisplayMessage(StatusMessageUtil.createAnalyzingMessage(importItem.getTypeInterface(), importItem.getName(), index++, importItemCount));
            // This starts as null for each item; each call returns it, created at the item's first
            // file without a server.
            ConnectionPointInterface unknownServerConnection = null;

            // Items absent from the result are skipped; for present ones the lists below are read
            // without null checks.
            Map mapJobInformation = (Map) mapAllImportedJobs.get(importItem.getID());
            if(mapJobInformation != null)
            {
                List listJobSourceCode = (List) mapJobInformation.get("SourceCode");
                for (Iterator iterator = listJobSourceCode.iterator(); iterator.hasNext();)
                {
                    Map fileSourceCode = (Map) iterator.next();
                    List listServerContexts = (List) fileSourceCode.get("DeployedComponents");
                    // Job-level source code uses count 0, so the key stays
                    // "JobSrcCodeFile.FilePath".
                    unknownServerConnection = this.setServerAndFileSubstitutions(jobImportListener,operation, "JobSrcCodeFile.FilePath", fileSourceCode, listServerContexts, importItem, unknownServerConnection, 0);
                }

                // Job-level pre-processing sources are numbered from 1 under
                // "JobPreProcess.FilePath"; post-processing targets follow under
                // "JobPostProcess.FilePath".
                List txSources = (List)mapJobInformation.get("TransformationSources");
                unknownServerConnection = this.setTransformationServerAndFileSubstitutions(jobImportListener, operation, importItem, "JobPreProcess.FilePath", unknownServerConnection, txSources);

                List txTargets = (List)mapJobInformation.get("TransformationTargets");
                unknownServerConnection = this.setTransformationServerAndFileSubstitutions(jobImportListener, operation, importItem, "JobPostProcess.FilePath", unknownServerConnection, txTargets);
                
                List activites = (List) mapJobInformation.get("JobActivities");
                for (Iterator iterator = activites.iterator(); iterator.hasNext();)
                {
                    Map transformationActivity = (Map) iterator.next();
                    List steps = (List) transformationActivity.get("Steps");
                    // Steps are numbered from 1, so steps.get(1) is "JobStep[2]".
                    for (int i = 0; i< steps.size(); i++)
                    {
                        Map step = (Map) steps.get(i);
                        int count = i+1;
                        String stepName = "JobStep[" + count + "]";
                        String filePath = ".FilePath";

                        List listStepSourceCode = (List) step.get("SourceCode");
                        for (Iterator stepCodeIter = listStepSourceCode.iterator(); stepCodeIter.hasNext();)
                        {
                            Map stepSrcCode = (Map) stepCodeIter.next();
                            List listServerContexts = (List)stepSrcCode.get("DeployedComponents");
                            // Step source code is keyed by the step number, "JobStep[n].FilePath".
                            unknownServerConnection = this.setServerAndFileSubstitutions(jobImportListener, operation, "JobStep.FilePath", stepSrcCode, listServerContexts, importItem, unknownServerConnection, count);
                        }
                        List stepTrans = (List) step.get("Transformations");
                        for (int j = 0; j < stepTrans.size(); j++)
                        {
                            Map classMap = (Map) stepTrans.get(j);
                            // For step 2 this is "JobStep[2].Transformations.FilePath". It is
                            // passed with the transformation's position, so the second
                            // transformation gets count 2.
                            String localFilePath = stepName + ".Transformations" + filePath;

                            List classMapSrcCodes = (List) classMap.get("SourceCode");
                            // Every source-code file of one transformation shares the same count,
                            // j + 1.
                            for (int k = 0; k<classMapSrcCodes.size(); k++)
                            {
                                Map classMapSrcCode = (Map)classMapSrcCodes.get(k);
                                // Transformations are numbered by their position in the step, so
                                // the second is "JobStep[n].Transformations[2].FilePath".
                                int countTransformations = j + 1;
                                List listServerContexts = (List)classMapSrcCode.get("DeployedComponents");
                                unknownServerConnection = this.setServerAndFileSubstitutions(jobImportListener, operation, localFilePath, classMapSrcCode, listServerContexts, importItem, unknownServerConnection, countTransformations);
                            }
                        }
                        List stepTxSources = (List)step.get("TransformationSources");
                        // Step-level pre- and post-processing keys, such as
                        // "JobStep[2].PreProcess.FilePath", get their own per-source numbering
                        // from setTransformationServerAndFileSubstitutions.
                        String localFilePath = stepName + ".PreProcess" + filePath;
                        unknownServerConnection = this.setTransformationServerAndFileSubstitutions(jobImportListener, operation, importItem, localFilePath, unknownServerConnection, stepTxSources);
                        List stepTxTargets = (List)step.get("TransformationTargets");
                        localFilePath = stepName + ".PostProcess" + filePath;
                        unknownServerConnection = this.setTransformationServerAndFileSubstitutions(jobImportListener, operation, importItem, localFilePath, unknownServerConnection, stepTxTargets);
                    }
                }
            }
        }
    }
}
