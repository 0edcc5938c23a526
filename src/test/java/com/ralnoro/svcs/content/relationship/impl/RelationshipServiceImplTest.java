/*
 * Exercises the secured relationship service against a live database. Each test signs in through
 * StoreTestSupport and stores resources whose ids end in the run suffix, so that the shared
 * cleanup can find and delete them. Results are checked through the service, the id-mapping
 * service and the DAO. A Resource built locally with resource() carries the same id as one stored
 * by create() for the same label and type, so tests pass such unsaved copies as lookup keys.
 * Assertions compare labels and sorted relationship strings, never generated numeric ids.
 */
package com.ralnoro.svcs.content.relationship.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.ExternalResource;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.ResourceFilter;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;
import com.ralnoro.svcs.content.relationship.client.idmapping.IdMappingService;
import com.ralnoro.svcs.content.relationship.dao.RelationshipServiceDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;

/**
 * The jobs of the secured bean "relationshipContentService", on PostgreSQL.
 */
public class RelationshipServiceImplTest extends StoreTestSupport {

    /**
     * Object type codes that the tests store resources under. The chunking test draws its type
     * from a far higher range, so its 400 rows never mix with these.
     */
    static final long JOB = 164, TABLE = 32, PROCESS = 52, STEP = 228;

    /**
     * The secured bean: each call needs an authentication in the security context, and writes need
     * the WRITER authorities, as refusals shows.
     */
    @Autowired
    RelationshipService service;

    /**
     * Used to check the mapping under "RELSVC" that creating or deleting an ExternalResource
     * leaves behind.
     */
    @Autowired
    IdMappingService idMapping;

    /**
     * Called directly only to set an analysis date, which the test then reads back through the
     * service.
     */
    @Autowired
    RelationshipServiceDAO dao;

    /**
     * The id is the lowercased label plus the run suffix, so "Table" gives "table-<uuid>". That is
     * the same id create() stores for the same label.
     */
    private Resource resource(String label, long type) {
        return new Resource(label, type, label.toLowerCase() + run);
    }

    /**
     * A second call with the same label and type raises ObjectExistsException, as refusals checks.
     */
    private Resource create(String label, long type) throws Exception {
        return service.createResource(label, type, label.toLowerCase() + run);
    }

    /**
     * Keeps the order the service returned, so list assertions also check that order.
     */
    private static List<String> labels(List<Resource> resources) {
        List<String> labels = new ArrayList<String>();
        for (Resource resource : resources) {
            labels.add(resource.getLabel());
        }
        return labels;
    }

    /** "type:label/direction[attributes]" of each relationship, sorted. */
    private static List<String> relationships(RelationshipModel model) {
        List<String> list = new ArrayList<String>();
        for (Relationship rel : model.getRelationships()) {
            String attributes = "";
            // Attributes are joined with no separator, so two of them would read "a=1b=2"; each
            // relationship here carries at most one.
            for (RelationshipAttribute attribute : rel.getAttributeMap()) {
                attributes += attribute.getName() + "=" + attribute.getValue();
            }
            // For example, "D:T1/TOrole=target".
            list.add(rel.getRelationshipType() + ":" + rel.getResource().getLabel() + "/" + rel.getDirection() + attributes);
        }
        // Sorting makes the assertions independent of the order in which the service returns
        // relationships.
        Collections.sort(list);
        return list;
    }

    private static RelationshipAttribute attribute(String name, String value) {
        RelationshipAttribute attribute = new RelationshipAttribute();
        attribute.setName(name);
        attribute.setValue(value);
        return attribute;
    }

    @Test
    public void resources() throws Exception {
        signIn(WRITER);
        Resource job = create("Job", JOB);
        assertTrue(job.getResourceId() > 0);

        Resource table = resource("Table", TABLE);
        table.setAttribute("owner", "ann");
        // An attribute with an empty name is dropped on create, so only owner is read back.
        table.setAttribute("", "no name: not stored");
        table = service.createResource(table);
        assertEquals("{owner=ann}", service.getResource(TABLE, "table" + run).getAttributes().toString());

        // An ExternalResource is stored under its external id. The mapping service then resolves
        // that pair to the internal id, and getResource by type and external id finds the same
        // resource.
        ExternalResource external = new ExternalResource();
        external.setExternalId("ext" + run);
        external.setObjectType(PROCESS);
        external.setLabel("Process");
        ExternalResource process = (ExternalResource) service.createResource(external);
        assertEquals("ext" + run, process.getExternalId());
        assertEquals(process.getId(), idMapping.getObjectIdentity(new ExternalIdentity(PROCESS, "ext" + run), "RELSVC").getId());
        assertEquals(process.getResourceId(), service.getResource(PROCESS, "ext" + run).getResourceId());

        // Uses containsAll because rows of these types from other runs may share the database.
        assertTrue(labels(service.getResourcesByType(JOB, TABLE)).containsAll(asList("Job", "Table")));

        table.setLabel("Table 2");
        // Removing owner from the map and adding k makes the update replace the whole attribute
        // set, leaving only {k=v}.
        table.getAttributes().remove("owner");
        table.setAttribute("k", "v");
        service.updateResource(table);
        Resource stored = service.getResource(TABLE, "table" + run);
        assertEquals("Table 2 {k=v}", stored.getLabel() + " " + stored.getAttributes());
        // setAnalysisDate reports success with true, and the stored instant comes back unchanged
        // through the service.
        assertTrue(dao.setAnalysisDate(stored, new Date(86400000L)));
        assertEquals(new Date(86400000L), service.getResource(TABLE, "table" + run).getAnalysisDate());

        // Job depends on Table and Process depends on Job. Deleting Job drops both relationships,
        // so Table loses its only user and Process its only dependent.
        service.addDependentResources(job, "D", asList(table));
        service.addDependentResources(process, "D", asList(job));
        service.deleteResource(job);
        assertNull(service.getResource(JOB, "job" + run));
        assertEquals(asList(), service.getUsedByResources(stored));
        assertEquals("the incoming relationship is not reported", asList(), service.getDependentResources(process));

        // A fresh ExternalResource with only type and external id is enough to delete the
        // resource. The delete also removes its mapping.
        ExternalResource sameExternalId = new ExternalResource();
        sameExternalId.setExternalId("ext" + run);
        sameExternalId.setObjectType(PROCESS);
        service.deleteResource(sameExternalId);
        assertNull(service.getResource(PROCESS, "ext" + run));
        assertNull(idMapping.getObjectIdentity(new ExternalIdentity(PROCESS, "ext" + run), "RELSVC"));
    }

    @Test
    public void dependencies() throws Exception {
        signIn(WRITER);
        Resource job = create("Job", JOB), t1 = create("T1", TABLE), t2 = create("T2", TABLE), t3 = create("T3", TABLE);
        Resource process = create("Process", PROCESS);
        // Adding T1 a second time still returns true but adds no duplicate: the dependents stay
        // T1, T2, Process.
        assertTrue(service.addDependentResources(job, "D", asList(t1, t2)));
        assertTrue(service.addDependentResources(job, "D", asList(t1)));
        assertTrue(service.addDependentResources(job, "A", asList(process)));
        assertEquals(asList("T1", "T2", "Process"), labels(service.getDependentResources(job)));
        assertEquals(asList("T1", "T2"), labels(service.getDependentResourcesByRelationshipType(job, "D")));
        assertEquals(asList("Process"), labels(service.getDependentResourcesByObjectType(job, PROCESS)));
        assertEquals(asList("Job"), labels(service.getUsedByResources(t1)));
        assertEquals(asList("Job"), labels(service.getUsedByResourcesByRelType(process, "A")));
        assertEquals(asList(), labels(service.getUsedByResourcesByRelType(t1, "A")));

        // This replaces only the D set, dropping T1 and adding T3. The A relationship to Process
        // survives, as the next check shows.
        assertTrue(service.setDependentResources(job, "D", asList(t2, t3)));
        assertEquals(asList("T2", "T3"), labels(service.getDependentResourcesByRelationshipType(job, "D")));
        assertTrue(service.removeDependentResources(job, "D", asList(t2)));
        assertEquals(asList("T3", "Process"), labels(service.getDependentResources(job)));
        service.removeAllDependentResources(job);
        assertEquals(asList(), service.getDependentResources(job));
    }

    @Test
    public void relationshipModels() throws Exception {
        signIn(WRITER);
        Resource t1 = create("T1", TABLE);
        // Job, T3 and Step are never created first; addRelationships stores them, and later
        // lookups by id find Job and T3.
        RelationshipModel model = new RelationshipModel(resource("Job", JOB));
        model.addRelationship(new Relationship(resource("T1", TABLE), "D", asList(attribute("role", "source"))));
        model.addRelationship(new Relationship(resource("T3", TABLE), "D", null));
        model.addRelationship(new Relationship(resource("Step", STEP), "I", null));
        assertEquals(3, service.addRelationships(model).getRelationships().size());
        // Re-adding T1 under D with role=target replaces its attribute rather than adding a second
        // D relationship to T1.
        model.getRelationships().set(0, new Relationship(resource("T1", TABLE), "D", asList(attribute("role", "target"))));
        service.addRelationships(model);

        Resource job = resource("Job", JOB);
        assertEquals(asList("D:T1/TOrole=target", "D:T3/TO", "I:Step/TO"), relationships(service.getRelationships(job)));
        // Each null argument lifts its restriction; the arguments are relationship types,
        // direction and related object types.
        assertEquals(asList("D:T1/TOrole=target", "D:T3/TO"), relationships(service.getRelationships(job, asList("D"), null, null)));
        assertEquals(asList("I:Step/TO"), relationships(service.getRelationships(job, null, RelationshipDirection.TO, asList(STEP))));
        // Seen from T1, the same relationship points FROM Job.
        assertEquals(asList("D:Job/FROMrole=target"), relationships(service.getRelationships(t1, null, RelationshipDirection.FROM, null)));

        RelationshipModel stepModel = new RelationshipModel(resource("Step", STEP));
        stepModel.addRelationship(new Relationship(resource("T3", TABLE), "D", null));
        service.addRelationships(stepModel);
        RelationshipModel cycle = new RelationshipModel(resource("T3", TABLE));
        cycle.addRelationship(new Relationship(resource("Job", JOB), "A", null));
        // T3 -> Job closes a cycle. The depth-3 walk still lists Job only once, and it omits T1,
        // which so far has no TO relationships.
        service.addRelationships(cycle);
        List<String> levels = new ArrayList<String>();
        for (RelationshipModel level : service.getRelationships(job, null, RelationshipDirection.TO, null, 3)) {
            levels.add(level.getResource().getLabel());
        }
        assertEquals("the subject once, then each related resource that has relationships", asList("Job", "T3", "Step"), levels);
        // This adds T1 -> Step, Step -> T4 and T4 -> T1, so T1 gains relationships and T4 is
        // reachable only through Step.
        RelationshipModel viaT1 = new RelationshipModel(t1);
        viaT1.addRelationship(new Relationship(resource("Step", STEP), "D", null));
        service.addRelationships(viaT1);
        stepModel.addRelationship(new Relationship(resource("T4", TABLE), "D", null));
        service.addRelationships(stepModel);
        RelationshipModel fromT4 = new RelationshipModel(resource("T4", TABLE));
        fromT4.addRelationship(new Relationship(t1, "A", null));
        service.addRelationships(fromT4);
        levels.clear();
        for (RelationshipModel level : service.getRelationships(job, null, RelationshipDirection.TO, null, 3)) {
            levels.add(level.getResource().getLabel());
        }
        assertEquals("Step, reached through T1 first, is expanded at its own level too", asList("Job", "T1", "Step", "T3", "T4"), levels);

        Resource t3 = resource("T3", TABLE);
        // The Unknown resource was never stored and yields no model, so three subjects give two
        // models.
        assertEquals(2, service.getRelationships(asList(job, t3, resource("Unknown", JOB))).size());
        assertEquals("TO", service.getAPIRelationshipsFormatInfo());

        RelationshipFilter filter = new RelationshipFilter();
        filter.setRelationshipTypes(asList("D"));
        filter.getAttributes().put("role", "target");
        // Job is fetched by its stored id. The filter keeps only D relationships whose role is
        // target, which excludes T3.
        List<RelationshipModel> filtered = service.getRelationships(asList(service.getResource(JOB, "job" + run)), filter);
        assertEquals(asList("D:T1/TOrole=target"), relationships(filtered.get(0)));
        RelationshipFilter both = new RelationshipFilter();
        // BOTH merges T3's own A relationship (TO) with the D relationships that Job and Step hold
        // towards it (FROM).
        both.setDirection(RelationshipDirection.BOTH);
        assertEquals(asList("A:Job/TO", "D:Job/FROM", "D:Step/FROM"), relationships(service.getRelationships(asList(t3), both).get(0)));

        ResourceFilter subjects = new ResourceFilter();
        // "STE" matching "Step" and "t3" matching "T3" show that label matching ignores case.
        subjects.setLabel("STE");
        subjects.setLabelMatchType("STARTSWITH");
        ResourceFilter related = new ResourceFilter();
        related.setLabel("t3");
        related.setLabelMatchType("EQUALS");
        RelationshipFilter toT3 = new RelationshipFilter();
        toT3.setResourceFilter(related);
        List<RelationshipModel> found = new ArrayList<RelationshipModel>();
        for (RelationshipModel candidate : service.getRelationships(subjects, toT3)) {
            // Other runs may have left Step resources that match too, so only this run's ids are
            // kept.
            if (candidate.getResource().getId().endsWith(run)) {
                found.add(candidate);
            }
        }
        // Step also relates to T4, but the related-resource filter leaves only its relationship to
        // T3.
        assertEquals(1, found.size());
        assertEquals(asList("D:T3/TO"), relationships(found.get(0)));

        RelationshipModel replacement = new RelationshipModel(resource("Job", JOB));
        replacement.addRelationship(new Relationship(resource("T2", TABLE), "D", null));
        // Replacing drops T1, T3 and Step, leaving T2 as Job's only relationship.
        service.replaceRelationships(replacement);
        assertEquals(asList("D:T2/TO"), relationships(service.getRelationships(job)));
        service.removeRelationships(job, "D", asList(resource("T2", TABLE)));
        assertEquals(asList(), relationships(service.getRelationships(job)));
    }

    @Test
    public void listsLongerThanOneQueryComeInChunks() throws Exception {
        signIn(WRITER);
        // A random type keeps these 400 rows apart from every other test's resources.
        long type = ThreadLocalRandom.current().nextLong(1000000, 2000000000);
        // The 400 rows are inserted directly with ids "r1<run>" to "r400<run>", so the cleanup's
        // suffix match still removes them.
        new JdbcTemplate(dataSource).update("INSERT INTO rel_resource (id, object_type, label) SELECT 'r' || g || ?, ?, 'R' FROM generate_series(1, 400) g", run, type);
        List<Resource> resources = service.getResourcesByType(type);
        service.addDependentResources(resources.get(399), "D", asList(resources.get(0)));
        // Stored resources without relationships still get a model, so all 400 subjects come back.
        List<RelationshipModel> models = service.getRelationships(resources);
        assertEquals(400, models.size());
        // The single relationship is counted once across all 400 models.
        int relationships = 0;
        for (RelationshipModel model : models) {
            relationships += model.getRelationships().size();
        }
        assertEquals(1, relationships);
    }

    @Test
    public void refusals() throws Exception {
        // With no authentication in the context, the call is refused before any lookup.
        try {
            service.getResource(JOB, "job" + run);
            fail("unauthenticated");
        } catch (AuthenticationCredentialsNotFoundException expected) {
        }
        // ROLE_USER may read, and gets null for a missing resource, but may not create.
        signIn("ROLE_USER");
        assertNull(service.getResource(JOB, "job" + run));
        try {
            create("Job", JOB);
            fail("no privileges");
        } catch (AccessDeniedException expected) {
        }
        signIn(WRITER);
        create("Job", JOB);
        try {
            create("Job", JOB);
            fail("exists");
        } catch (ObjectExistsException expected) {
        }
        try {
            // A null id is rejected, and so is an empty one below.
            service.getResource(JOB, null);
            fail("null id");
        } catch (IllegalArgumentException expected) {
        }
        try {
            service.createResource("Empty", JOB, "");
            fail("empty id");
        } catch (IllegalArgumentException expected) {
        }
        // For an unknown subject, both getRelationships forms return null rather than an empty
        // model.
        assertNull(service.getRelationships(resource("Unknown", JOB)));
        assertNull(service.getRelationships(resource("Unknown", JOB), null, null, null, 2));
        try {
            service.deleteResource(resource("Unknown", JOB));
            fail("unknown");
        } catch (ObjectNotFoundException expected) {
        }
        // No resource with this external id was created in this test's run, and the update with
        // this id raises RelationshipException.
        ExternalResource mismatch = new ExternalResource();
        mismatch.setExternalId("ext" + run);
        mismatch.setObjectType(PROCESS);
        mismatch.setId("not-the-mapped-id");
        try {
            service.updateResource(mismatch);
            fail("id does not match the mapping");
        } catch (RelationshipException expected) {
        }
    }
}
