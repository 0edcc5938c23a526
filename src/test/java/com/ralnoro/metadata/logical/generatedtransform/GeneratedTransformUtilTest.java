package com.ralnoro.metadata.logical.generatedtransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.metadata.promotion.ImportItemInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.MetadataPromotionException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.stubs.promotion.ImportOperation;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class GeneratedTransformUtilTest {

    private ImportOperation operation;
    private ImportItemInterface item;

    @Before
    public void readPackage() throws Exception {
        String example = "src/main/resources/promotion-example/";
        operation = new ImportOperation(new File(example + "package"),
            new MdFactory(MetadataRepository.load(example + "target.xml")), new Log(null, false));
        item = operation.getImportItem("A9.J1");
    }

    @Test
    public void aGuidOfTheTargetRepositoryIsRefused() throws Exception {
        GeneratedTransformUtil.validateUniqueGUID(operation, "GUID-0003", item);
        GeneratedTransformUtil.validateUniqueGUID(operation, null, item);
        GeneratedTransformUtil.validateUniqueGUID(operation, "it's & <new>", item);
        assertRefused("GUID-0001");
    }

    @Test
    public void aGuidWithBothQuotesIsRefused() throws Exception {
        assertRefused("a'b\"c");
    }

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
