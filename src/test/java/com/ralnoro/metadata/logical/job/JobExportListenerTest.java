/*
 * Tests the job export listener's analysis, which records connection points for the objects a job
 * depends on, and the texts that the business rule flow connection type and panel give. Two tests
 * run the analysis on a repository, either the example target or a small one written to a
 * temporary file, and then look up connection points by id in the operation's connection manager.
 * The last test needs no repository.
 */
package com.ralnoro.metadata.logical.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.promotion.ConnectionPoint;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ExportItemInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.stubs.promotion.ExportOperation;
import com.ralnoro.stubs.promotion.ObjectType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobExportListenerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void analysisGivesTheTablesOfMappedColumnsConnectionPoints() throws Exception {
        // Uses the example directory through the import test's package-visible constant, so both
        // tests read the same target repository.
        ExportOperation operation = new ExportOperation(
            new MdFactory(MetadataRepository.load(JobImportListenerTest.EXAMPLE + "target.xml")), new Log(null, false));
        JobExportListener listener = new JobExportListener(new ObjectType("Job", "Job"));
        // A5.J10 must exist in the repository loaded above for the connection points checked below
        // to appear.
        ExportItemInterface job = listener.createExportItem("Load customer dimension", "A5.J10", listener.getTypeInterface());

        // The analysis is expected to return 0 and to leave its results in the operation's
        // connection manager.
        assertEquals(0, listener.analyzeObjectsToExport(operation, Arrays.asList(job)));

        ConnectionPoint customers = (ConnectionPoint) operation.getConnectionManager().getConnection("A5.T7");
        assertEquals("/Shared Data/Tables/CUSTOMERS", customers.getSourcePath());
        // A table is expected to be searched by its own name together with the name of its table
        // package.
        assertEquals("*[@Name='CUSTOMERS'][TablePackage/*[@Name='CORE']]", customers.getSourceSearchString());
        assertEquals("Table", customers.getPublicType());
        // The table point is expected to record the job as the only object associated with it.
        assertEquals(Arrays.asList(job), customers.getAssociatedObjects());
        // Column points are expected to carry the id of their table as a user-defined property;
        // for A5.C81 that table is A5.T8.
        assertEquals("A5.T8", operation.getConnectionManager().getConnection("A5.C81").getUserDefinedProperty("SOURCE_TABLE_ID"));
        ConnectionPointInterface scores = operation.getConnectionManager().getConnection("A5.T9");
        assertEquals("RelationalTable", scores.getMetadataType());
        // A table that comes from a mining result is expected to keep RelationalTable as its
        // metadata type and to record the mining result's id.
        assertEquals("A5.MR1", scores.getUserDefinedProperty("MININGRESULT_SOURCE_ID"));
    }

    @Test
    public void lookupDataTargetsAfterAnotherTargetGiveTheirTablesConnectionPoints() throws Exception {
        File repository = folder.newFile();
        // The feature map has two targets, an Expression first and then a Lookup Data map whose
        // source is column A5.C1 of table RATES; a point for RATES is expected even though the
        // lookup target comes second.
        Files.write(repository.toPath(), ("<Metadata><PhysicalTable Id='A5.T1' Name='RATES'>"
            + "<Columns><Column Id='A5.C1' Name='CODE' PublicType='Column'/></Columns></PhysicalTable>"
            + "<Job Id='A5.J1' Name='Load'><JobActivities><TransformationActivity Id='A5.A1'><Steps><TransformationStep Id='A5.S1'>"
            + "<Transformations><ClassifierMap Id='A5.X1'><FeatureMaps><FeatureMap Id='A5.M1'><TransformationTargets>"
            + "<FeatureMap Id='A5.M2' TransformRole='Expression'/><FeatureMap Id='A5.M3' TransformRole='Lookup Data'>"
            + "<FeatureSources><Column Id='A5.C1'/></FeatureSources></FeatureMap></TransformationTargets></FeatureMap>"
            + "</FeatureMaps></ClassifierMap></Transformations></TransformationStep></Steps></TransformationActivity>"
            + "</JobActivities></Job></Metadata>").getBytes("UTF-8"));
        ExportOperation operation = new ExportOperation(new MdFactory(MetadataRepository.load(repository.getPath())),
            new Log(null, false));
        JobExportListener listener = new JobExportListener(new ObjectType("Job", "Job"));

        listener.analyzeObjectsToExport(operation, Arrays.asList(listener.createExportItem("Load", "A5.J1", listener.getTypeInterface())));
        assertEquals("RATES", operation.getConnectionManager().getConnection("A5.T1").getName());
    }

    @Test
    public void businessRuleFlowConnectionTypeAndPanelGiveTheirTexts() throws Exception {
        // The type is built with null; the texts checked here are expected to come out without it.
        BusinessRuleFlowConnectionType type = new BusinessRuleFlowConnectionType(null);
        assertEquals("Business Rule Flow", type.getConnectionTypeName());
        assertEquals("Business Rule Flow", type.getLocalizedTypeName());
        assertEquals("BusinessRuleFlow", type.getPublicType());
        // The panel is created by reflection from the class name the type gives, through a
        // constructor taking an import operation, passed as null, and the connection type.
        BusinessRuleFlowConnectionPanel panel = (BusinessRuleFlowConnectionPanel) Class.forName(type.getPanelName())
            .getConstructor(ImportOperationInterface.class, ConnectionTypeInterface.class)
            .newInstance(null, type);
        assertEquals("Business Rule Flow Connections", panel.getPanelTitle());
        assertEquals("Business rule flows", panel.getPanelBorderLabel());
        assertTrue(panel.getPanelDescription().startsWith("Select the business rule flow"));
        // "(None)" is expected as the default selection value.
        assertEquals("(None)", panel.getDefaultSelectionValue());
        assertEquals("businessruleflowwin", panel.getHelpTopicSuffix());
    }
}
