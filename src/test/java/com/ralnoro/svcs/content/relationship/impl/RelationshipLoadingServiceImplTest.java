/*
 * Exercises the loading service on the A5 sample objects in several ways. It loads all objects,
 * one object, a list or the matches of a content filter; keeps stored relationships that no load
 * can refresh; removes orphaned resources; and empties the repository. The autowired
 * RelationshipService seeds and reads back stored models, and direct SQL counts check the tables.
 * Sample rows are cleared before and after each test with the subquery from the analysis test, and
 * every test signs in before loading except where refusals are checked.
 */
package com.ralnoro.svcs.content.relationship.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.RelationshipUtil;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.loading.LoadReport;
import com.ralnoro.svcs.content.relationship.client.loading.RelationshipLoadingService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The jobs of the secured bean "relationshipLoadingService" on the sample metadata, stored in
 * PostgreSQL.
 */
public class RelationshipLoadingServiceImplTest extends StoreTestSupport {

    /**
     * Object type numbers; JOB and WORKTABLE are also passed to getResource, which finds stored
     * resources by type and id.
     */
    static final long JOB = 164, TABLE = 32, WORKTABLE = 229;
    static final ObjectIdentity J1 = new ObjectIdentity(JOB, "A5.J1/Job"), J2 = new ObjectIdentity(JOB, "A5.J2/Job");

    @Autowired
    RelationshipLoadingService loading;

    @Autowired
    RelationshipService store;

    @Before
    @After
    public void removeSampleRows() {
        // Uses the same cleanup and subquery as the analysis test, so both remove exactly the A5
        // rows.
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("DELETE FROM rel_relationship WHERE resource_id IN " + RelationshipAnalysisTest.SAMPLE_IDS + " OR dependent_resource_id IN " + RelationshipAnalysisTest.SAMPLE_IDS);
        jdbc.update("DELETE FROM rel_resource WHERE id LIKE 'A5.%'");
    }

    private int count(String table) {
        // The argument is pasted after FROM, so callers can append a WHERE clause to the table
        // name, as the tests here do.
        return new JdbcTemplate(dataSource).queryForInt("SELECT count(*) FROM " + table);
    }

    /**
     * Lists the stored relationships of a job, found by id, as "type dependentId" in the order the
     * store returns them.
     */
    private List<String> dependents(String id) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Relationship rel : store.getRelationships(store.getResource(JOB, id)).getRelationships()) {
            ids.add(rel.getRelationshipType() + " " + rel.getResource().getId());
        }
        return ids;
    }

    @Test
    public void loadAllStoresTheRelationshipsOfEachObjectWithASupportService() throws Exception {
        signIn(WRITER);
        // Loads every sample object whose type has a support service; the report counts subjects
        // and the relationships as analysed.
        LoadReport report = loading.loadAllRelationships();
        // jobs J1-J3, condition-action set, generated transform, action and condition
        assertEquals(7, report.getSubjectCount());
        assertEquals(52, report.getTotalRelationshipCount());
        // The report counts 52 relationships, but only 51 rows are stored, one fewer.
        assertEquals("J1 includes its work table twice, stored once", 51, count("rel_relationship WHERE resource_id IN " + RelationshipAnalysisTest.SAMPLE_IDS));
        // J2 has one association and two includes, and dependents lists them in the order stored.
        assertEquals(asList("A A5.SP1/ClassifierMap", "I A5.S3/TransformationStep", "I A5.S4/TransformationStep"), dependents("A5.J2/Job"));
    }

    @Test
    public void loadOneObjectAListAndTheObjectsOfAFilter() throws Exception {
        signIn(WRITER);
        // Loading one object returns the models it produced, 8 for J3, as the analysis test also
        // finds.
        assertEquals(8, loading.loadRelationships(new ObjectIdentity(JOB, "A5.J3/Job")).size());
        // Loading a list gives one subject for each identity.
        LoadReport list = loading.loadRelationships(asList(J1, J2));
        assertEquals(2, list.getSubjectCount());

        // The upper-case prefix still matches J2's name "Load orders", so the name match ignores
        // case; the type list keeps the matches to jobs and tables.
        ContentFilterCriteria filter = new ContentFilterCriteria();
        filter.setName("LOAD");
        filter.setNameTypeMatch(ContentMatchType.MATCH_STARTSWITH);
        filter.setTypes(asList("Job", "PhysicalTable"));
        LoadReport loaded = loading.loadRelationships(filter);
        assertEquals("J1 and J2", 2, loaded.getSubjectCount());
        // The filter matches exactly J1 and J2, so its relationship total must equal that of the
        // list load.
        assertEquals(list.getTotalRelationshipCount(), loaded.getTotalRelationshipCount());

        // A since date one minute in the future, applied to modified dates, matches no object, so
        // nothing is loaded.
        filter.setSince(new Date(System.currentTimeMillis() + 60000));
        filter.setUseModifiedDate(true);
        assertEquals(0, loading.loadRelationships(filter).getSubjectCount());
    }

    @Test
    public void aLoadKeepsTheStoredRelationshipsToTypesWithoutSupportService() throws Exception {
        signIn(WRITER);
        // Seeds J2's stored model with three extra dependents: a table, an object of unknown type
        // 4711 and another job.
        RelationshipModel stored = new RelationshipModel(new Resource("Load orders", JOB, "A5.J2/Job"));
        stored.addRelationship(new Relationship(new Resource("Extra", TABLE, "A5.TX/PhysicalTable"), "D", null));
        stored.addRelationship(new Relationship(new Resource("Unknown", 4711, "A5.U1/Unknown"), "D", null));
        stored.addRelationship(new Relationship(new Resource("Other job", JOB, "A5.J9/Job"), "D", null));
        store.replaceRelationships(stored);

        List<RelationshipModel> models = loading.loadRelationships(J2);
        // After the load J2 has its three analysed relationships plus the table and the unknown
        // object; the relationship to the other job, whose type has a support service, is dropped.
        assertEquals(5, models.get(0).getRelationships().size());
        assertEquals(asList("A A5.SP1/ClassifierMap", "I A5.S3/TransformationStep", "I A5.S4/TransformationStep", "D A5.TX/PhysicalTable", "D A5.U1/Unknown"), dependents("A5.J2/Job"));
        // A second load must not carry the kept relationships over again, so the count stays at 5.
        loading.loadRelationships(J2);
        assertEquals("not carried over twice", 5, dependents("A5.J2/Job").size());
    }

    @Test
    public void orphanedResourcesAreRemoved() throws Exception {
        signIn(WRITER);
        // J2 is loaded first so that the orphan scan also meets a stored resource that still
        // exists.
        loading.loadRelationships(J2);
        // J9 is stored with no sample object behind it, so it counts as an orphan.
        store.createResource("Deleted job", JOB, "A5.J9/Job");
        // embedded work tables are checked through the lookup service, the gone one first
        for (String id : asList("A5.W9/WorkTable", "A5.W1/WorkTable")) {
            Resource worktable = new Resource(id, WORKTABLE, id);
            worktable.setAttribute(RelationshipUtil.RESOURCE_ATTRIBUTE_EMBEDDED, RelationshipUtil.ATTRIBUTE_VALUE_TRUE);
            store.createResource(worktable);
        }
        // The orphan scan covers the whole store, so identities outside the A5 sample are filtered
        // out before the comparison.
        List<ObjectIdentity> removed = new ArrayList<ObjectIdentity>();
        for (ObjectIdentity identity : loading.removeOrphanedResources()) {
            if (identity.getId().startsWith("A5.")) {
                removed.add(identity);
            }
        }
        // Only the job and the missing work table are removed, in that order, while J2 and the
        // existing W1 stay.
        assertEquals(asList(new ObjectIdentity(JOB, "A5.J9/Job"), new ObjectIdentity(WORKTABLE, "A5.W9/WorkTable")), removed);
        assertNull(store.getResource(JOB, "A5.J9/Job"));
        assertNotNull(store.getResource(JOB, "A5.J2/Job"));
        assertNotNull(store.getResource(WORKTABLE, "A5.W1/WorkTable"));
    }

    @Test
    public void initializeRepositoryRemovesAllResources() throws Exception {
        signIn(WRITER);
        // Loading J1 first gives initializeRepository rows to remove; it empties both tables, not
        // only the sample rows.
        loading.loadRelationships(J1);
        loading.initializeRepository();
        assertEquals(0, count("rel_resource"));
        assertEquals(0, count("rel_relationship"));
    }

    @Test
    public void loadsNeedASignedInUserWithBothPrivileges() throws Exception {
        // PRIV_OMR_UNRESTRICTED alone is not enough to load.
        signIn("PRIV_OMR_UNRESTRICTED");
        try {
            loading.loadRelationships(J1);
            fail("writers only");
        }
        catch (AccessDeniedException expected) {
        }
        // With the context cleared there is no authentication, which gives a different exception
        // from a missing privilege.
        SecurityContextHolder.clearContext();
        try {
            loading.removeOrphanedResources();
            fail("signed-in users only");
        }
        catch (AuthenticationCredentialsNotFoundException expected) {
        }
        // Neither refused call stored a sample resource.
        assertEquals(0, count("rel_resource WHERE id LIKE 'A5.%'"));
    }
}
