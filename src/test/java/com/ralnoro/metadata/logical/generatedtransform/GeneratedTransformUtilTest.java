/*
 * Checks the rule that a generated transform cannot be imported when the target repository already
 * holds its GUID, both by calling the validator directly and through the import listener's
 * analysis. Setup reads the example package against the example target repository and takes the
 * item A9.J1, whose name the expected refusal message carries. One test writes its own package
 * into a temporary folder and replaces the operation with one that reads it.
 */
package com.ralnoro.metadata.logical.generatedtransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.stubs.promotion.ImportOperation;
import com.ralnoro.stubs.promotion.ObjectType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratedTransformUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImportOperation operation;
    private ImportItemInterface item;

    @Before
    public void readPackage() throws Exception {
        String example = "src/main/resources/promotion-example/";
        operation = new ImportOperation(new File(example + "package"),
            new MdFactory(MetadataRepository.load(example + "target.xml")), new Log(null, false));
        // The refusal message is expected to name this item.
        item = operation.getImportItem("A9.J1");
    }

    @Test
    public void aGuidOfTheTargetRepositoryIsRefused() throws Exception {
        // None of these three is held in the target repository, so each is expected to pass,
        // including null and a GUID with an apostrophe, an ampersand and angle brackets; GUID-0001
        // is expected to be refused.
        GeneratedTransformUtil.validateUniqueGUID(operation, "GUID-0003", item);
        GeneratedTransformUtil.validateUniqueGUID(operation, null, item);
        GeneratedTransformUtil.validateUniqueGUID(operation, "it's & <new>", item);
        assertRefused("GUID-0001");
    }

    @Test
    public void theImportListenerRefusesANewTransformWhoseGuidIsTaken() throws Exception {
        File copy = folder.newFolder();
        // Each of the three prototypes carries its GUID as the default value of its Class
        // property; in the package only A9.G2 has a Target.
        Files.write(new File(copy, "objects.xml").toPath(), ("<Metadata>" + prototype("A9.G1", "GUID-0001")
            + prototype("A9.G2", "GUID-0002") + prototype("A9.G3", "GUID-0003") + "</Metadata>").getBytes("UTF-8"));
        // A9.G2 replaces the transform that holds its GUID
        Files.write(new File(copy, "package.xml").toPath(), ("<Package Version='9200' Metadata='objects.xml'>"
            + "<Item Id='A9.G1' Name='Copy' PublicType='GeneratedTransform' MetadataType='Prototype' State='1'/>"
            + "<Item Id='A9.G2' Name='Old' PublicType='GeneratedTransform' MetadataType='Prototype' Target='A5.G2' State='2'/>"
            + "<Item Id='A9.G3' Name='New' PublicType='GeneratedTransform' MetadataType='Prototype' State='1'/>"
            + "</Package>").getBytes("UTF-8"));
        // The new operation reuses the metadata factory, so it sees the same target repository as
        // the one from setup.
        operation = new ImportOperation(copy, operation.getMetadataFactory(), new Log(null, false));
        GeneratedTransformImportListener listener =
            new GeneratedTransformImportListener(new ObjectType("GeneratedTransform", "Prototype"));

        // The analysis is expected to return 8 and to log exactly one error, for "Copy": its
        // GUID-0001 is taken, A9.G2 replaces the holder of its GUID, and GUID-0003 is free.
        assertEquals(8, listener.analyzeObjectsToImport(operation, operation.getItems("GeneratedTransform")));
        assertEquals(Arrays.asList("ERROR The generated transform \"Copy\" cannot be imported: "
            + "a transform with the same GUID exists in the target repository."), operation.getLogger().getLines());
    }

    private static String prototype(String id, String guid) {
        // Builds a Prototype element whose property id is the prototype id with a P suffix; the
        // GUID goes unescaped into a single-quoted attribute, so it must not contain an
        // apostrophe.
        return "<Prototype Id='" + id + "'><Properties><Property Id='" + id + "P' Name='Class' DefaultValue='" + guid
            + "'/></Properties></Prototype>";
    }

    @Test
    public void aGuidWithBothQuotesIsRefused() throws Exception {
        // A GUID holding both an apostrophe and a double quote is expected to be refused with the
        // same message.
        assertRefused("a'b\"c");
    }

    /**
     * Fails the test if the validator returns normally; otherwise compares the exception's message
     * word for word.
     */
    private void assertRefused(String guid) {
        try {
            GeneratedTransformUtil.validateUniqueGUID(operation, guid, item);
            fail(guid + " accepted");
        }
        catch (MetadataPromotionException e) {
            assertEquals("The generated transform \"Load customer dimension\" cannot be imported: "
                + "a transform with the same GUID exists in the target repository.", e.getMessage());
        }
    }
}
