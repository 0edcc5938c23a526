/*
 * Checks relationship analysis on the sample objects whose ids start with "A5.".
 * analyzeRelationships only computes the models, while analyzeAndUpdateRelationships also writes
 * them to rel_resource and rel_relationship, as the direct SQL reads show. Sample rows are deleted
 * before and after each test so that counts start from zero. The second test covers the refusals:
 * a user without write rights, an unknown object type, and a type that has no support service.
 */
package com.ralnoro.svcs.content.relationship.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.access.AccessDeniedException;

/**
 * Analysis of the sample metadata's objects through the support service of their type, and the
 * models stored in PostgreSQL.
 */
public class RelationshipAnalysisTest extends StoreTestSupport {

    /**
     * A subquery giving the keys of every A5 sample resource; the loading and reporting tests
     * reuse it to limit their deletes and counts to the sample.
     */
    static final String SAMPLE_IDS = "(SELECT resource_id FROM rel_resource WHERE id LIKE 'A5.%')";

    @Autowired
    RelationshipService service;

    /**
     * Runs both before and after each test, so rows left by a failed test are gone before the next
     * one starts.
     */
    @Before
    @After
    public void removeSampleRows() {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Relationship rows refer to resource keys through resource_id and dependent_resource_id,
        // so rows touching a sample resource at either end are removed before the resources
        // themselves.
        jdbc.update("DELETE FROM rel_relationship WHERE resource_id IN " + SAMPLE_IDS + " OR dependent_resource_id IN " + SAMPLE_IDS);
        jdbc.update("DELETE FROM rel_resource WHERE id LIKE 'A5.%'");
    }

    private int rows() {
        // Counts only rows whose subject is a sample resource; a row with only its dependent in
        // the sample is not counted.
        return new JdbcTemplate(dataSource).queryForInt("SELECT count(*) FROM rel_relationship WHERE resource_id IN " + SAMPLE_IDS);
    }

    @Test
    public void analysisStoresTheModelsOnUpdateOnly() throws Exception {
        signIn(WRITER);
        ObjectIdentity job = new ObjectIdentity(164, "A5.J3/Job");
        // Analysis alone returns 8 models for J3 but stores nothing, as the zero count shows.
        assertEquals(8, service.analyzeRelationships(job).size());
        assertEquals(0, rows());

        // The update returns the same 8 models and stores 15 relationship rows, read back as
        // subject type and id, relationship type, and dependent type and id, ordered by
        // relationship_id.
        assertEquals(8, service.analyzeAndUpdateRelationships(job).size());
        assertEquals(asList("164 A5.J3/Job I 228 A5.S5/TransformationStep",
                            "164 A5.J3/Job I 228 A5.S6/TransformationStep",
                            "164 A5.J3/Job I 228 A5.S7/TransformationStep",
                            "164 A5.J3/Job I 228 A5.S8/TransformationStep",
                            "228 A5.S5/TransformationStep I 150 A5.P5/Prompt",
                            "228 A5.S5/TransformationStep D 32 A5.T4/PhysicalTable",
                            "228 A5.S5/TransformationStep D 186 A5.MR1/MiningResult",
                            "228 A5.S5/TransformationStep D 188 A5.BR1/Transformation",
                            "228 A5.S5/TransformationStep D 232 A5.DL1/Transformation",
                            "150 A5.P5/Prompt D 32 A5.T4/PhysicalTable",
                            "32 A5.T5/PhysicalTable D 228 A5.S5/TransformationStep",
                            "228 A5.S6/TransformationStep D 32 A5.T5/PhysicalTable",
                            "197 A5.Q1/MessageQueue D 228 A5.S6/TransformationStep",
                            "228 A5.S7/TransformationStep D 197 A5.Q1/MessageQueue",
                            "228 A5.S8/TransformationStep D 164 A5.J2/Job"),
            new JdbcTemplate(dataSource).queryForList("SELECT r.object_type || ' ' || r.id || ' ' || rel_type || ' ' || d.object_type || ' ' || d.id"
                + " FROM rel_relationship x JOIN rel_resource r ON r.resource_id = x.resource_id"
                + " JOIN rel_resource d ON d.resource_id = x.dependent_resource_id WHERE r.id LIKE 'A5.%' ORDER BY x.relationship_id", String.class));

        // The action yields no models, and the count stays at 15, so an empty result leaves J3's
        // stored rows in place.
        assertEquals("an action's default service loads none", asList(), service.analyzeAndUpdateRelationships(new ObjectIdentity(219, "A5.ACT1/Action")));
        assertEquals(15, rows());
    }

    @Test
    public void unknownTypesAndTypesWithoutSupport() throws Exception {
        // A sign-in without roles does not permit the update, so it is refused.
        signIn();
        try {
            service.analyzeAndUpdateRelationships(new ObjectIdentity(164, "A5.J3/Job"));
            fail("writers only");
        }
        catch (AccessDeniedException expected) {
        }
        try {
            // Type 4711 is unknown, and the failure is caught as any RuntimeException whose
            // message names the type.
            service.analyzeRelationships(new ObjectIdentity(4711, "A5.J3/Job"));
            fail();
        }
        catch (RuntimeException e) {
            assertEquals("Object Type not found: 4711", e.getMessage());
        }
        try {
            // Type 32 is known but has no support service, and the exception's id is the type
            // number as a string.
            service.analyzeRelationships(new ObjectIdentity(32, "A5.T1/PhysicalTable"));
            fail();
        }
        catch (ServiceNotFoundException e) {
            assertEquals("32", e.getId());
        }
    }
}
