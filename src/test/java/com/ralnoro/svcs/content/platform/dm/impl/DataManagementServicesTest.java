/*
 * Drives the relationship and lookup support services through ContentTestSupport against the
 * sample metadata. One test checks the relationships each support service returns and which type
 * names have a service at all. Another checks that lookups report an object's type name and parent
 * job. A third checks the exceptions for a caller who is not signed in, an unknown id, a type
 * without a lookup service and an unknown type number.
 */
package com.ralnoro.svcs.content.platform.dm.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.cluster.httpinvoker.content.DiscoveredServicesInterface;
import com.ralnoro.svcs.common.client.Embeddable;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.lookup.client.LookupService;
import com.ralnoro.svcs.content.lookup.spi.LookupSupportService;
import com.ralnoro.svcs.content.platform.dm.dao.ContentTestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;

/**
 * The relationships of the generated transform, condition-action set, action and condition support
 * services, and the lookups of a job's steps and work tables.
 */
public class DataManagementServicesTest extends ContentTestSupport {

    @Autowired
    LookupService lookupService;

    @Autowired
    @Qualifier("lookupSupportServices")
    DiscoveredServicesInterface<LookupSupportService> lookupServices;

    @Test
    public void relationshipsOfEachSupportService() throws Exception {
        signIn();
        // The generated transform's model carries its prompt, and that prompt gets a model of its
        // own with its table.
        assertEquals(asList("A5.G1/Prototype",
            "A5.G1/Prototype I A5.P4/Prompt 150",
            "A5.P4/Prompt",
            "A5.P4/Prompt D A5.T4/PhysicalTable 32"), relationshipsOf("GeneratedTransform", GENERATED, "A5.G1/Prototype"));
        assertEquals(asList("A5.CAS2/ConditionActionSet",
            "A5.CAS2/ConditionActionSet D A5.ACT1/Action 219",
            "A5.CAS2/ConditionActionSet D A5.CON1/Condition 220"), relationshipsOf("ConditionActionSet", CAS, "A5.CAS2/ConditionActionSet"));

        // Action and Condition resolve to the very same service object as the name
        // omrRelationship.
        assertSame("through the alias", relationshipServices.getService("omrRelationship"), relationshipServices.getService("Action"));
        assertSame(relationshipServices.getService("omrRelationship"), relationshipServices.getService("Condition"));
        // Both come back empty for the sample action and condition.
        assertEquals(asList(), relationshipsOf("Action", ACTION, "A5.ACT1/Action"));
        assertEquals(asList(), relationshipsOf("Condition", CONDITION, "A5.CON1/Condition"));
        // Only the relationship services know the name Action, so the lookup services return null
        // for it; PhysicalTable has no relationship service either.
        assertNull("the alias names relationship support only", lookupServices.getService("Action"));
        assertNull(relationshipServices.getService("PhysicalTable"));
    }

    @Test
    public void lookupsGiveTheTypeAndTheParentJob() throws Exception {
        signIn();
        // describe gives id, name, type number, type name and parent id; the step's parent is job
        // A5.J1 of type 164.
        assertEquals("A5.S1/TransformationStep Join orders and customers 228 JobTransformation A5.J1/Job (type 164)",
                     describe(lookupService.getContentObjectById(new ObjectIdentity(STEP, "A5.S1/TransformationStep")).getContentObject()));
        ObjectIdentity worktable = new ObjectIdentity(WORKTABLE, "A5.W1/WorkTable"), missing = new ObjectIdentity(WORKTABLE, "A5.W9/WorkTable");
        assertEquals("A5.W1/WorkTable W_ORDERS 229 Worktable A5.J1/Job (type 164)",
                     describe(lookupService.getContentObjectsById(Arrays.asList(worktable, missing)).get(worktable).getContentObject()));
        // The missing id is absent from the result map instead of raising ObjectNotFoundException,
        // so get returns null.
        assertNull(lookupService.getContentObjectsById(Arrays.asList(worktable, missing)).get(missing));
    }

    private static String describe(ContentComponent object) {
        // The cast to Embeddable throws ClassCastException for a content object that does not
        // implement it.
        return object.getId() + " " + object.getName() + " " + object.getObjectType() + " " + object.getObjectTypeName() + " " + ((Embeddable) object).getParentId();
    }

    @Test
    public void unknownIdsAndTypes() throws Exception {
        try {
            // No signIn has run yet in this test, so the call must fail on the missing
            // credentials.
            relationshipsOf("Job", JOB, "A5.J1/Job");
            fail("signed-in users only");
        }
        catch (AuthenticationCredentialsNotFoundException expected) {
        }
        signIn();
        try {
            relationshipsOf("Job", JOB, "A5.J9/Job");
            fail();
        }
        catch (ObjectNotFoundException e) {
            assertEquals("A5.J9/Job", e.getId());
        }
        try {
            // A step's id given with the Job suffix is not found either.
            relationshipsOf("Job", JOB, "A5.S1/Job");
            fail("a step is no job");
        }
        catch (ObjectNotFoundException expected) {
        }
        try {
            lookupService.getContentObjectById(new ObjectIdentity(TABLE, "A5.T1/PhysicalTable"));
            fail();
        }
        catch (ServiceNotFoundException e) {
            // Type 32 is TABLE, which has no lookup support service; the message names the number.
            assertEquals("No LookupSupportService found for the object type 32.", e.getMessage());
        }
        try {
            lookupService.getContentObjectById(new ObjectIdentity(4711, "A5.T1/PhysicalTable"));
            fail();
        }
        catch (ServiceNotFoundException e) {
            // For an unknown type number, the exception's id is that number as text.
            assertEquals("4711", e.getId());
        }
    }
}
