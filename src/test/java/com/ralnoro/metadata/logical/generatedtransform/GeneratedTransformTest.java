/*
 * Tests the generated transform's export item and its logical object against the example target
 * repository. Each test loads the repository afresh, builds a factory on it and installs that
 * factory in Workspace, which the @After method resets to null so no test sees another's factory.
 * Transforms are read by id, and list results are compared as the strings the lists print.
 */
package com.ralnoro.metadata.logical.generatedtransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.stubs.promotion.ExportOperation;
import com.ralnoro.stubs.promotion.ObjectType;
import com.ralnoro.workspace.Workspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GeneratedTransformTest {

    /**
     * The public type and metadata type pair shared by the listener, the items and the transforms
     * in these tests.
     */
    private static final ObjectType TYPE = new ObjectType("GeneratedTransform", "Prototype");

    private MetadataRepository repository;
    private MdFactory factory;

    @Before
    public void loadRepository() throws Exception {
        repository = MetadataRepository.load("src/main/resources/promotion-example/target.xml");
        factory = new MdFactory(repository);
        // The factory is installed globally; closeWorkspace clears it after each test.
        Workspace.setMdFactory(factory);
    }

    @After
    public void closeWorkspace() {
        Workspace.setMdFactory(null);
    }

    @Test
    public void exportItemListsDependenciesAndTheJobsThatUseTheTransform() throws Exception {
        GeneratedTransformExportListener listener = new GeneratedTransformExportListener(TYPE);
        GeneratedTransformExportItem item =
            (GeneratedTransformExportItem) listener.createExportItem("Summary Statistics", "A5.G1", TYPE);
        // Gives the item access to the factory through an export operation; both tests that ask
        // for related objects set it first.
        item.setExportOperation(new ExportOperation(factory, new Log(null, false)));

        // Index 0 is expected to list the prototype's dependencies and index 1 the jobs that use
        // it, each printed as type, name and id; index 2 is expected empty.
        assertEquals("[Note Review note (A5.N1), Document Statistics guide (A5.D1), Table CUSTOMERS (A5.T7)]",
            item.getRelatedObjects(0).toString());
        assertEquals("[Job Load customer dimension (A5.J10)]", item.getRelatedObjects(1).toString());
        assertTrue(item.getRelatedObjects(2).isEmpty());
        assertEquals(GeneratedTransformImportListener.CONNECTION_TYPES, listener.getConnectionTypes());
    }

    @Test(expected = LogicalTypeException.class)
    public void exportItemOfAMissingPrototypeFails() throws Exception {
        // A5.G9 is not in the loaded repository, so reading its related objects is expected to
        // throw LogicalTypeException.
        GeneratedTransformExportItem item = new GeneratedTransformExportItem("Gone", "A5.G9", TYPE);
        item.setExportOperation(new ExportOperation(factory, new Log(null, false)));
        item.getRelatedObjects(1);
    }

    @Test
    public void renameWritesTheNameToThePrototype() throws Exception {
        GeneratedTransform transform = transform("A5.G1");
        // The new name is expected both on the logical object and on the repository entry, read
        // back by id.
        transform.rename("Summary Statistics 2", null);
        assertEquals("Summary Statistics 2", transform.getName());
        assertEquals("Summary Statistics 2", repository.get("A5.G1").getName());
    }

    @Test
    public void transformsOfAnOlderUsageVersionCanBeNeitherExportedNorRenamed() throws Exception {
        assertTrue(transform("A5.G1").isExportAllowed());
        assertTrue(transform("A5.G1").isRenameAllowed());
        // A5.G2 is expected to allow neither export nor rename, while A5.G1 allows both.
        assertFalse(transform("A5.G2").isExportAllowed());
        assertFalse(transform("A5.G2").isRenameAllowed());
    }

    private GeneratedTransform transform(String id) throws Exception {
        // Reads the Prototype with all its depths from a new object store, then wraps it with the
        // shared type and a new logical Factory.
        Prototype prototype = (Prototype) factory.getOMIUtil().getMetadataAllDepths(
            factory.createObjectStore(null, "test"), "Prototype", id, null, null, "", 0);
        return new GeneratedTransform(prototype, TYPE, new Factory());
    }
}
