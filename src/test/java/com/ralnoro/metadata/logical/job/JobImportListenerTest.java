/*
 * Runs the job import listener through its phases in order: analyzeObjectsToImport, then answered
 * connections and updateConnectionPoints, then updateObjects, then importContent. Each test
 * reloads the target repository and the package, so writes made by one test do not reach another;
 * tests that need other input write their own package into a temporary folder and replace the
 * operation and the job list. System properties set by a test are cleared after it. Results are
 * read back from the operation's properties and connection managers, from the logger's lines and
 * from the repository.
 */
package com.ralnoro.metadata.logical.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.stubs.promotion.ImportOperation;
import com.ralnoro.stubs.promotion.ObjectType;
import com.ralnoro.stubs.promotion.Substitution;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The job import on the example's package and target repository, through the host's calls.
 */
public class JobImportListenerTest {

    /**
     * Package-visible so that JobExportListenerTest reads the same example.
     */
    static final String EXAMPLE = "src/main/resources/promotion-example/";
    /**
     * Set to "Y" by one test to make column matching case-sensitive.
     */
    private static final String CASE_SENSITIVE = "sas.promotion.columns.casesensitivemapping";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MetadataRepository repository;
    private ImportOperation operation;
    /**
     * The same instance is called for every phase within a test.
     */
    private JobImportListener listener = new JobImportListener(new ObjectType("Job", "Job"));
    /**
     * The operation's Job items, passed to every phase.
     */
    private List jobs;

    @Before
    public void readPackage() throws Exception {
        repository = MetadataRepository.load(EXAMPLE + "target.xml");
        operation = new ImportOperation(new File(EXAMPLE + "package"), new MdFactory(repository), new Log(null, true));
        jobs = operation.getItems("Job");
    }

    @After
    public void clearSettings() {
        // Both properties are global to the JVM, so they are cleared after each test, whether it
        // passed or failed.
        System.clearProperty(CASE_SENSITIVE);
        System.clearProperty("promotion.appserver.dir");
    }

    @Test
    public void analysisWritesFileSubstitutionsAndTableConnectionPoints() throws Exception {
        // MiningResultConnectionType is expected among the connection types the listener offers.
        assertTrue(Arrays.asList(listener.getConnectionTypes()).contains(MiningResultConnectionType.class));
        assertEquals(0, listener.analyzeObjectsToImport(operation, jobs));

        Map properties = operation.getPropertiesManager().getSubstitutionProperties(item("A9.J2"));
        // A9.J2's source code file path becomes a substitution property; its server is expected as
        // "UNKNOWN", while A9.J1's file is expected on AppServer1.
        assertEquals("/src/jobs/export_orders.code", properties.get("JobSrcCodeFile.FilePath"));
        assertEquals("UNKNOWN", properties.get("JobSrcCodeFile.FilePath.ApplicationServer"));
        assertEquals("AppServer1", operation.getPropertiesManager().getSubstitutionProperties(item("A9.J1"))
            .get("JobSrcCodeFile.FilePath.ApplicationServer"));
        // only the job with packaged content stops validating its file paths on the server
        assertEquals(Boolean.FALSE, ((Substitution) item("A9.J2").getSubstitutions().get(0)).getOption(1));
        assertEquals(Boolean.TRUE, ((Substitution) item("A9.J1").getSubstitutions().get(0)).getOption(1));

        ConnectionPointInterface customers = point("A9.T1");
        // A table point is expected to carry its library as a user-defined property and to be
        // attached to the job that uses it.
        assertEquals("STAGE", customers.getUserDefinedProperty("LIBRARY"));
        assertEquals("Table", customers.getPublicType());
        assertTrue(item("A9.J1").getConnectionPoints().contains(customers));
        // Column A9.C1 is expected to point back to its table A9.T1 through SOURCE_TABLE_ID.
        assertEquals("A9.T1", point("A9.C1").getUserDefinedProperty("SOURCE_TABLE_ID"));
        // CUSTOMER_DIM is imported itself: its point needs no target
        assertFalse(point("A9.T2").isActive());
        // A9.J2's first connection point is expected to be an unknown ServerContext.
        ConnectionPointInterface server = (ConnectionPointInterface) item("A9.J2").getConnectionPoints().get(0);
        assertTrue(server.isUnknown());
        assertEquals("ServerContext", server.getMetadataType());
    }

    @Test
    public void connectionPointUpdateMapsColumnsAndMiningResultTables() throws Exception {
        // analyzeAndUpdate already requires the connection point update to return 0.
        List updated = analyzeAndUpdate();
        // Columns are expected to map to target columns of the mapped tables, and the mining
        // result table A9.T5 to A5.T9.
        assertEquals("A5.C71", point("A9.C1").getTargetID());
        assertEquals("A5.C72", point("A9.C2").getTargetID());
        assertEquals("A5.C81", point("A9.C3").getTargetID());
        assertEquals("A5.T9", point("A9.T5").getTargetID());
        // Only A9.C3 and A9.C4, in that order, are expected in the list of points the update
        // added.
        assertEquals(Arrays.asList(point("A9.C3"), point("A9.C4")), updated);
    }

    @Test
    public void caseSensitiveMatchingLeavesColumnsOfOtherCaseUnmapped() throws Exception {
        // Set before analysis so it applies to every phase of this test.
        System.setProperty(CASE_SENSITIVE, "Y");
        listener.analyzeObjectsToImport(operation, jobs);
        operation.answerConnections();
        // The update is expected to return 4 and to leave A9.C1 unmapped, since the target's
        // column differs from "ID" in case, while A9.C3 still maps to A5.C81.
        assertEquals(4, listener.updateConnectionPoints(operation, jobs, new ArrayList()));
        assertEquals(null, point("A9.C1").getTargetID());
        assertEquals("A5.C81", point("A9.C3").getTargetID());
        assertTrue(operation.getLogger().getLines().contains(
            "WARN The target table \"CUSTOMERS\" has no column that matches the column \"ID\"."));
    }

    @Test
    public void objectUpdateSetsPublicTypePromptsPropertiesAndServers() throws Exception {
        analyzeAndUpdate();
        // The object update is expected to return 4 while logging the warning about a missing
        // generated transform checked below.
        assertEquals(4, listener.updateObjects(operation, jobs));

        // The updates are expected in the target objects: the public type of A5.J20, the deployed
        // component of A5.FI20, the mapped table A5.T7 as the default value of A5.P10 and the
        // cross-reference property of A5.X10.
        assertEquals("Job", repository.get("A5.J20").get("PublicType"));
        assertEquals(repository.get("A5.SC1"), repository.get("A5.FI20").getAssociated("DeployedComponents").get(0));
        assertEquals("A5.T7", repository.get("A5.P10").get("DefaultValue"));
        MetadataObject xref = repository.get("A5.X10").getAssociated("Properties").get(0);
        assertEquals("CUSTOMER_DIM_XREF", xref.get("DefaultValue"));
        assertTrue(operation.getLogger().getLines().contains(
            "WARN The generated transform of the step \"Custom check\" was not found in the target repository."));
    }

    @Test
    public void contentImportWritesThePackagedFileUnderItsTargetName() throws Exception {
        // Points the application server directory at the temporary folder, under which the file is
        // expected in the server's folder at its target path.
        System.setProperty("promotion.appserver.dir", folder.getRoot().getPath());
        analyzeAndUpdate();
        listener.updateObjects(operation, jobs);
        assertEquals(0, listener.importContent(operation, jobs));
        // The packaged file and the written file are compared as UTF-8 text.
        assertEquals(new String(Files.readAllBytes(new File(EXAMPLE + "package/content/export_orders.code").toPath()),
            StandardCharsets.UTF_8), new String(Files.readAllBytes(
            new File(folder.getRoot(), "AppServer1/prod/jobs/export_orders.code").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void contentImportReportsAServerThatCannotBeReached() throws Exception {
        // A plain file instead of a directory makes the server unreachable; importContent is
        // expected to return 8 and to log the connection error as its last line.
        System.setProperty("promotion.appserver.dir", folder.newFile().getPath());
        analyzeAndUpdate();
        listener.updateObjects(operation, jobs);
        assertEquals(8, listener.importContent(operation, jobs));
        assertTrue(operation.getLogger().getLines().get(operation.getLogger().getLines().size() - 1)
            .startsWith("ERROR Error connecting to the server \"AppServer1\""));
    }

    @Test
    public void packagesFrom92OnTakeTheTableOfTheirColumnsFromTheExport() throws Exception {
        File copy = folder.newFolder();
        // Reuses the example's objects but writes a package of version 9200 holding only A9.J2 and
        // two connections, a table and a column of it.
        Files.copy(new File(EXAMPLE + "package/objects.xml").toPath(), new File(copy, "objects.xml").toPath());
        // A9.J2 has no steps: only the export's SOURCE_TABLE_ID links its column to a table
        Files.write(new File(copy, "package.xml").toPath(), ("<Package Version='9200' Metadata='objects.xml'>"
            + "<Item Id='A9.J2' Name='Export orders' PublicType='Job' MetadataType='Job' Target='A5.J20' State='1'/>"
            + "<Connection Type='PhysicalTable' Id='A9.T1' Name='CUSTOMERS'/>"
            + "<Connection Type='Column' Id='A9.C1' Name='ID' PublicType='Column' Items='A9.J2'>"
            + "<Property Name='SOURCE_TABLE_ID' Value='A9.T1'/></Connection></Package>").getBytes("UTF-8"));
        operation = new ImportOperation(copy, new MdFactory(repository), new Log(null, false));
        jobs = operation.getItems("Job");

        assertEquals(0, listener.analyzeObjectsToImport(operation, jobs));
        // No substitution properties are expected for A9.J2 from this package.
        assertTrue(operation.getPropertiesManager().getSubstitutionProperties(item("A9.J2")).isEmpty());
        // The table point is expected to be attached to the job through the column's
        // SOURCE_TABLE_ID alone.
        assertTrue(item("A9.J2").getConnectionPoints().contains(point("A9.T1")));
    }

    @Test
    public void filesWithoutAServerShareTheItemsOneUnknownServerPoint() throws Exception {
        analyzeJobWithFiles();
        // None of the job's five files has a server, and all of them are expected to share one
        // unknown point, the only point on the item.
        assertEquals(operation.getConnectionManager().getUnknownConnections(), item("A9.J1").getConnectionPoints());
        assertEquals(1, item("A9.J1").getConnectionPoints().size());
    }

    @Test
    public void stepSourceCodeIsKeyedByItsStep() throws Exception {
        Map properties = analyzeJobWithFiles();
        // Steps are expected to be numbered from 1 in their order under the activity.
        assertEquals("/s1.code", properties.get("JobStep[1].FilePath"));
        assertEquals("/s2.code", properties.get("JobStep[2].FilePath"));
    }

    @Test
    public void transformationsAreKeyedByTheirPositionInTheStep() throws Exception {
        Map properties = analyzeJobWithFiles();
        // Transformations are expected to be numbered from 1 within their step, not across the
        // job.
        assertEquals("/x1.code", properties.get("JobStep[1].Transformations[1].FilePath"));
        assertEquals("/x2.code", properties.get("JobStep[1].Transformations[2].FilePath"));
    }

    /**
     * Analyzes a 9.1 package of one job whose files have no server: its own, those of its two steps
     * and those of two transformations of the first step; returns the job's substitution properties.
     */
    private Map analyzeJobWithFiles() throws Exception {
        File copy = folder.newFolder();
        Files.write(new File(copy, "objects.xml").toPath(), ("<Metadata><Job Id='A9.J1' Name='Load'>"
            + "<SourceCode><File Id='A9.F1' FileName='/job.code'/></SourceCode><JobActivities><TransformationActivity Id='A9.A1'>"
            + "<Steps><TransformationStep Id='A9.S1'><SourceCode><File Id='A9.F2' FileName='/s1.code'/></SourceCode><Transformations>"
            + "<ClassifierMap Id='A9.X1'><SourceCode><File Id='A9.F3' FileName='/x1.code'/></SourceCode></ClassifierMap>"
            + "<ClassifierMap Id='A9.X2'><SourceCode><File Id='A9.F4' FileName='/x2.code'/></SourceCode></ClassifierMap>"
            + "</Transformations></TransformationStep>"
            + "<TransformationStep Id='A9.S2'><SourceCode><File Id='A9.F5' FileName='/s2.code'/></SourceCode></TransformationStep>"
            + "</Steps></TransformationActivity></JobActivities></Job></Metadata>").getBytes("UTF-8"));
        // The Target makes the item replace the existing job A5.J10.
        Files.write(new File(copy, "package.xml").toPath(), ("<Package Version='9100' Metadata='objects.xml'>"
            + "<Item Id='A9.J1' Name='Load' PublicType='Job' MetadataType='Job' Target='A5.J10' State='1'/></Package>")
            .getBytes("UTF-8"));
        // Replaces the shared operation so that item() and point() read from this package.
        operation = new ImportOperation(copy, new MdFactory(repository), new Log(null, false));
        listener.analyzeObjectsToImport(operation, operation.getItems("Job"));
        return operation.getPropertiesManager().getSubstitutionProperties(item("A9.J1"));
    }

    /**
     * Runs analysis, answers the connections, then updates the connection points, requiring a
     * result of 0; returns the list of points the update added.
     */
    private List analyzeAndUpdate() throws Exception {
        List updated = new ArrayList();
        listener.analyzeObjectsToImport(operation, jobs);
        operation.answerConnections();
        assertEquals(0, listener.updateConnectionPoints(operation, jobs, updated));
        return updated;
    }

    private ImportItemInterface item(String id) {
        // Reads from the operation the test set last, so lookups follow a replaced package.
        return operation.getImportItem(id);
    }

    private ConnectionPointInterface point(String id) {
        // Like item(), reads from the current operation's connection manager.
        return operation.getConnectionManager().getConnection(id);
    }
}
