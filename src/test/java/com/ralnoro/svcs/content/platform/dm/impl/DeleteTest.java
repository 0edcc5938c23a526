/*
 * Checks every LifecycleSupportService bean in the context. For each one, a fresh metadata object
 * of the matching type is added, deleted through the service and then deleted again, and rename is
 * refused. Each service reports DELETE as its only operation.
 */
package com.ralnoro.svcs.content.platform.dm.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.stubs.metadata.MetadataObject;
import com.ralnoro.stubs.metadata.MetadataRepository;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.lifecycle.client.OperationName;
import com.ralnoro.svcs.content.lifecycle.spi.LifecycleSupportService;
import com.ralnoro.svcs.content.platform.dm.dao.ContentTestSupport;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Deletes through each lifecycle support service, of objects added to the metadata for the test.
 */
public class DeleteTest extends ContentTestSupport {

    @Autowired
    Map<String, LifecycleSupportService> services;

    @Autowired
    MetadataRepository metadata;

    @Test
    public void deleteIsTheOnlyOperation() throws Exception {
        signIn();
        // Pairs each bean name with the metadata type of the object created for it.
        String[][] deletes = {{"jobContentSupportServiceImpl", "Job"}, {"actionContentSupportServiceImpl", "Action"},
            {"conditionContentSupportServiceImpl", "Condition"}, {"conditionActionSetContentSupportServiceImpl", "ConditionActionSet"},
            {"generatedTransformContentSupportServiceImpl", "Prototype"}};
        // The map holds exactly these five beans, so a new lifecycle service bean fails here until
        // it is added to this table.
        assertEquals(deletes.length, services.size());
        for (String[] delete : deletes) {
            LifecycleSupportService service = services.get(delete[0]);
            MetadataObject object = metadata.newObject(delete[1]);
            metadata.add(object);
            // The identity uses type 0 and the object's toString as id; the assertNull below shows
            // the service found the object from it.
            ObjectIdentity identity = new ObjectIdentity(0, object.toString());
            assertEquals(asList(OperationName.DELETE), service.getSupportedOperations(0));
            assertTrue(service.deleteObject(identity));
            assertNull(delete[1], metadata.get(object.getId()));
            // Deleting the same identity a second time still returns true.
            assertTrue("an object that is gone is no error", service.deleteObject(identity));
            try {
                service.renameObject(identity, "x");
                fail();
            }
            catch (UnsupportedOperationException expected) {
            }
        }
    }
}
