/*
 * Tests the reporting service over a small graph that storeGraph stores before each test, and over
 * the A5 sample jobs loaded through the loading service. Each graph resource has an id of its
 * label plus the run value and a "probe" attribute equal to run, so the searches can single out
 * this run's resources. lines, walk and name flatten a report into "name type name" strings: they
 * walk the descriptors depth first from each subject, visit each resource once and cut the run
 * suffix. The tests vary the depth, traversal, direction, relationship types, relationship
 * attributes and content criteria, and compare the lines that result.
 */
package com.ralnoro.svcs.content.relationship.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.common.client.PathIdentifier;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.loading.RelationshipLoadingService;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipContentFilterCriteria;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter.FilterTraversal;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipReport;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipReportingService;
import com.ralnoro.svcs.content.relationship.client.report.ResourceDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.UnknownResourceDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The jobs of the secured reporting bean, on relationships stored in PostgreSQL: a graph with a cycle
 * (A includes B, B depends on C (role=source) and on the unknown step U, C depends on A and on the
 * table T), and the sample metadata's jobs J2 and J3 as the loading service stores them.
 */
public class RelationshipReportingServiceImplTest extends StoreTestSupport {

    /**
     * Object type numbers; STEP and WORKTABLE give the resources that reports show as unknown,
     * "?U" and "?W".
     */
    static final long JOB = 164, TABLE = 32, STEP = 228, WORKTABLE = 229;

    @Autowired
    RelationshipReportingService reporting;

    @Autowired
    RelationshipService store;

    @Autowired
    RelationshipLoadingService loading;

    /**
     * The graph's three jobs as the store returned them, set again by storeGraph before each test.
     */
    Resource a, b, c;

    @Before
    @After
    public void removeSampleRows() {
        // Clears the A5 rows that two tests store through the loading service.
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("DELETE FROM rel_relationship WHERE resource_id IN " + RelationshipAnalysisTest.SAMPLE_IDS);
        jdbc.update("DELETE FROM rel_resource WHERE id LIKE 'A5.%'");
    }

    @Before
    public void storeGraph() throws Exception {
        // Storing needs WRITER, and this sign-in stays in place for the test unless the test
        // clears the context.
        signIn(WRITER);
        // W, U and T get no model of their own, so walks end at them; reports show W and U as
        // unknown resources and T by its name.
        Resource w = create("W", WORKTABLE), u = create("U", STEP), t = create("T", TABLE);
        a = create("A", JOB);
        b = create("B", JOB);
        c = create("C", JOB);
        // B's dependency on C carries this role, which the attribute filter in a later test
        // matches regardless of case.
        RelationshipAttribute role = new RelationshipAttribute();
        role.setName("role");
        role.setValue("source");
        relate(a, new Relationship(b, "I", null));
        // Besides the dependencies on C and U, B is associated with W through type "A".
        relate(b, new Relationship(c, "D", asList(role)), new Relationship(u, "D", null), new Relationship(w, "A", null));
        relate(c, new Relationship(a, "D", null), new Relationship(t, "D", null));
    }

    private Resource create(String label, long type) throws Exception {
        // The label serves as the name and, with the run suffix, as the id; the probe attribute
        // ties the resource to this run.
        Resource resource = new Resource(label, type, label + run);
        resource.setAttribute("probe", run);
        return store.createResource(resource);
    }

    private void relate(Resource resource, Relationship... relationships) throws Exception {
        // replaceRelationships replaces the whole stored model, so relating A again discards A's
        // earlier relationships.
        RelationshipModel model = new RelationshipModel(resource);
        for (Relationship relationship : relationships) {
            model.addRelationship(relationship);
        }
        store.replaceRelationships(model);
    }

    static ObjectIdentity identity(Resource resource) {
        return new ObjectIdentity(resource);
    }

    /**
     * Depth counts levels of relationships from a subject: depth 2 from A reaches B's
     * relationships but not C's.
     */
    static RelationshipFilter filter(int depth, FilterTraversal traversal) {
        RelationshipFilter filter = new RelationshipFilter();
        filter.setDepth(depth);
        filter.setFilterTraversal(traversal);
        return filter;
    }

    /**
     * Each relationship that the report reaches from its subjects, once per descriptor, as "name type
     * name" (the run's suffix cut), "?" marking an unknown resource.
     */
    List<String> lines(RelationshipReport report) {
        List<String> lines = new ArrayList<String>();
        // seen is shared across subjects, so a resource reached from two subjects adds its lines
        // only once, at its first visit.
        Set<ResourceDescriptor> seen = new HashSet<ResourceDescriptor>();
        for (ResourceDescriptor subject : report.getSubjects()) {
            walk(subject, seen, lines);
        }
        return lines;
    }

    /**
     * Adds each relationship of a resource, followed at once by the lines of the related resource;
     * an already seen resource adds nothing, which ends the A to B to C to A cycle.
     */
    private void walk(ResourceDescriptor resource, Set<ResourceDescriptor> seen, List<String> lines) {
        if (seen.add(resource)) {
            for (RelationshipDescriptor rel : resource.getRelationships()) {
                lines.add(name(resource) + " " + rel.getRelationshipType() + " " + name(rel.getRelatedResource()));
                walk(rel.getRelatedResource(), seen, lines);
            }
        }
    }

    private String name(ResourceDescriptor resource) {
        // A known resource shows its name and an unknown one shows "?" plus its id, with the run
        // suffix removed from both.
        String name = resource.getContentObject().getName().replace(run, "");
        return resource instanceof UnknownResourceDescriptor ? "?" + resource.getContentObject().getId().replace(run, "") : name;
    }

    private List<String> names(List<ResourceDescriptor> resources) {
        List<String> names = new ArrayList<String>();
        for (ResourceDescriptor resource : resources) {
            // Appends the type name after a colon, so A reads as "A:Job".
            names.add(name(resource) + ":" + resource.getContentObject().getObjectTypeName());
        }
        return names;
    }

    @Test
    public void reportOfOneObjectFollowsTheStoredRelationshipsToTheDepthAroundTheCycle() throws Exception {
        // No filter drops anything here, so every traversal yields the same lines.
        for (FilterTraversal traversal : FilterTraversal.values()) {
            // B's relationships come out as W, C, U, not in the order relate stored them, and C's
            // lines sit between them because the walk descends into C first.
            List<String> all = asList("A I B", "B A ?W", "B D C", "C D A", "C D T", "B D ?U");
            assertEquals(traversal.name(), all, lines(reporting.getRelationships(identity(a), filter(3, traversal))));
            // At depth 2 C's own relationships are left out, though C still appears as B's
            // dependent.
            assertEquals(traversal.name(), asList("A I B", "B A ?W", "B D C", "B D ?U"), lines(reporting.getRelationships(identity(a), filter(2, traversal))));
            RelationshipFilter from = filter(2, traversal);
            // FROM follows relationships the other way: from A to C, which depends on A, and at
            // depth 2 to B, which depends on C; the lines read from the subject side, so "A D C"
            // stands for C's dependency on A.
            from.setDirection(RelationshipDirection.FROM);
            assertEquals(traversal.name(), asList("A D C", "C D B"), lines(reporting.getRelationships(identity(a), from)));
        }
        // no filter: dependencies and associations of depth 1
        assertEquals(asList("B A ?W", "B D C", "B D ?U"), lines(reporting.getRelationships(identity(b), null)));

        // C reached through B at the deepest level first, then from A directly: T's relationships are within the depth
        relate(a, new Relationship(b, "I", null), new Relationship(c, "D", null));
        // T now has a relationship of its own, so its line falls within depth 3 only if the report
        // expands C at the shallower of its two depths.
        relate(store.getResource(TABLE, "T" + run), new Relationship(store.getResource(WORKTABLE, "W" + run), "D", null));
        assertTrue(lines(reporting.getRelationships(identity(a), filter(3, FilterTraversal.PRE_ORDER))).contains("T D ?W"));
    }

    @Test
    public void reportOfAListHoldsEachRelationshipOnce() throws Exception {
        for (FilterTraversal traversal : FilterTraversal.values()) {
            // Depth 2 from C alone would not reach B's relationships; they appear under A because
            // B is also a subject, and the walk prints each relationship once.
            RelationshipReport report = reporting.getRelationships(asList(identity(c), identity(b)), filter(2, traversal));
            assertEquals(2, report.getSubjects().size());
            assertEquals(traversal.name(), asList("C D A", "A I B", "B A ?W", "B D C", "B D ?U", "C D T"), lines(report));
        }
    }

    @Test
    public void preOrderFiltersWhileReadingPostOrderKeepsEachPathToAMatch() throws Exception {
        ContentFilterCriteria tables = new ContentFilterCriteria();
        tables.setTypes(asList("PhysicalTable"));
        RelationshipFilter pre = filter(3, FilterTraversal.PRE_ORDER), post = filter(3, FilterTraversal.POST_ORDER);
        pre.setContentFilter(tables);
        post.setContentFilter(tables);
        // Pre-order applies the table filter while reading, so A's first step to the job B fails
        // and nothing is kept; post-order reads to depth 3 and keeps the path that ends at T.
        assertEquals(asList(), lines(reporting.getRelationships(identity(a), pre)));
        assertEquals(asList("A I B", "B D C", "C D T"), lines(reporting.getRelationships(identity(a), post)));

        pre = filter(3, FilterTraversal.PRE_ORDER);
        post = filter(3, FilterTraversal.POST_ORDER);
        pre.setRelationshipTypes(asList("D"));
        post.setRelationshipTypes(asList("D"));
        // With only type D, pre-order stops at A's include of B, while post-order keeps every path
        // that leads to a D relationship, A I B included, and drops B's association with W.
        assertEquals(asList(), lines(reporting.getRelationships(identity(a), pre)));
        assertEquals(asList("A I B", "B D C", "C D A", "C D T", "B D ?U"), lines(reporting.getRelationships(identity(a), post)));

        for (FilterTraversal traversal : FilterTraversal.values()) {
            RelationshipFilter byRole = filter(1, traversal);
            // A relationship matches when any one of the filter's attributes matches, ignoring
            // case in name and value: ROLE=Source matches the stored role=source, while
            // access=read matches nothing.
            byRole.getAttributes().put("ROLE", "Source");
            byRole.getAttributes().put("access", "read");
            assertEquals(traversal.name(), asList("B D C"), lines(reporting.getRelationships(identity(b), byRole)));
            // at least one of the filter's resource attributes, ignoring case
            RelationshipFilter byProbe = filter(1, traversal);
            RelationshipContentFilterCriteria probe = new RelationshipContentFilterCriteria();
            probe.getAttributes().put("PROBE", run);
            probe.getAttributes().put("kind", "none");
            // PROBE matches every resource of the graph, so both of C's relationships stay,
            // although kind=none matches none.
            byProbe.setContentFilter(probe);
            assertEquals(traversal.name(), asList("C D A", "C D T"), lines(reporting.getRelationships(identity(c), byProbe)));
        }
    }

    @Test
    public void reportByPathAndSearchOfRelationshipsOnTheLoadedSample() throws Exception {
        // Stores J2 and J3 through the loading service so that their models can be reported by
        // path and searched.
        loading.loadRelationships(asList(RelationshipLoadingServiceImplTest.J2, new ObjectIdentity(JOB, "A5.J3/Job")));
        String j3 = "/Shared Data/Jobs/Score and publish orders";
        RelationshipFilter steps = filter(3, FilterTraversal.PRE_ORDER);
        steps.setRelationshipTypes(asList("I", "D"));
        RelationshipReport byPath = reporting.getRelationshipsByPath(
            asList(new PathIdentifier(j3, "Job"), new PathIdentifier("/Shared Data/Jobs/None", "Job"), new PathIdentifier(j3, "NoSuchType")), steps);
        // Only the first path gives a subject; the missing job path and J3 under an unknown type
        // are skipped without an error.
        assertEquals(1, byPath.getSubjects().size());
        List<String> lines = lines(byPath);
        // Only some of the lines are checked, so containsAll is used rather than equality.
        assertTrue(lines.toString(), lines.containsAll(asList("Score and publish orders I Run load orders", "Run load orders D Load orders",
                                                              "Load orders I Load orders", "Load orders I Summarize orders")));

        ContentFilterCriteria score = new ContentFilterCriteria();
        // The lower-case prefix finds "Score and publish orders", so this search's name match
        // ignores case.
        score.setName("score");
        score.setNameTypeMatch(ContentMatchType.MATCH_STARTSWITH);
        score.setTypes(asList("Job"));
        RelationshipReport search = reporting.searchRelationships(score, filter(1, FilterTraversal.POST_ORDER));
        // The subject's content object is a ContentNode, cast to read the path that the search
        // returned with it.
        assertEquals(asList(j3), asList(((com.ralnoro.svcs.content.framework.client.ContentNode) search.getSubjects().get(0).getContentObject()).getPath()));
        // At depth 1 the lines are J3's four includes of its steps.
        assertEquals(4, lines(search).size());
    }

    @Test
    public void searchResourcesMergesStoredAndFoundObjectsSortedAndCapped() throws Exception {
        // Loads J2 and J3 so that searchResources finds them both in the store and through the
        // content search.
        loading.loadRelationships(asList(RelationshipLoadingServiceImplTest.J2, new ObjectIdentity(JOB, "A5.J3/Job")));
        ContentFilterCriteria jobs = new ContentFilterCriteria();
        jobs.setTypes(asList("Job"));
        jobs.setName("orders");
        jobs.setNameTypeMatch(ContentMatchType.MATCH_CONTAINS);
        // found by the content search as well (with their paths), J1 is not stored
        assertEquals(asList("Load orders:Job", "Score and publish orders:Job"), names(reporting.searchResources(jobs)));

        // stored only: the resources of this run; equal names are ordered by type
        RelationshipContentFilterCriteria probe = new RelationshipContentFilterCriteria();
        probe.getAttributes().put("probe", run);
        // Results are sorted by name, A, B, C, T, U, W; the unknowns are printed with "?" but sort
        // by their names.
        assertEquals(asList("A:Job", "B:Job", "C:Job", "T:PhysicalTable", "?U:JobTransformation", "?W:Worktable"), names(reporting.searchResources(probe)));
        probe.setSearchLimit(2);
        // The search limit caps the sorted list, keeping its first two entries.
        assertEquals(asList("A:Job", "B:Job"), names(reporting.searchResources(probe)));
    }

    @Test
    public void unknownObjectsAndPathsGiveAnEmptyReportToASignedInUserOnly() throws Exception {
        for (FilterTraversal traversal : FilterTraversal.values()) {
            // An unknown object or path gives a report with no subjects rather than an exception.
            assertEquals(0, reporting.getRelationships(new ObjectIdentity(JOB, "none" + run), filter(2, traversal)).getSubjects().size());
            assertEquals(0, reporting.getRelationshipsByPath(new PathIdentifier("/Nowhere/None", "Job"), filter(2, traversal)).getSubjects().size());
        }
        // With no authentication even the existing resource A is refused.
        SecurityContextHolder.clearContext();
        try {
            reporting.getRelationships(identity(a), null);
            fail();
        }
        catch (AuthenticationCredentialsNotFoundException e) {
            // refused
        }
    }
}
