/*
 * Unit-tests the static matching and sorting rules of ReportingUtil and the pruning of
 * PostOrderFilter on descriptor graphs built in memory, with no Spring context or database. Each
 * test builds a small tree with the helpers and inspects the result through names().
 */
package com.ralnoro.svcs.content.relationship.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipContentFilterCriteria;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.report.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The filter and sort rules of the reports, and the post-order pruning.
 */
public class ReportingUtilTest {

    /**
     * The descriptor has a name and type, no path and no attributes.
     */
    static ResourceDescriptor resource(String name, String type) {
        ContentComponent component = new ContentComponent();
        component.setName(name);
        component.setObjectTypeName(type);
        ResourceDescriptor resource = new ResourceDescriptor();
        resource.setContentObject(component);
        return resource;
    }

    /**
     * Only the from descriptor's list gains the relationship; the target's own list is left
     * unchanged.
     */
    static RelationshipDescriptor relate(ResourceDescriptor from, String type, ResourceDescriptor to) {
        RelationshipDescriptor relationship = ReportingUtil.createRelationshipDescriptor(from, to, null, type);
        from.addRelationship(relationship);
        return relationship;
    }

    /**
     * Each entry is "name:type", and null entries stay null so the sort test can see where nulls
     * land.
     */
    static List<String> names(List<ResourceDescriptor> resources) {
        List<String> names = new ArrayList<String>();
        for (ResourceDescriptor resource : resources) {
            names.add(resource == null ? null : resource.getContentObject().getName() + ":" + resource.getContentObject().getObjectTypeName());
        }
        return names;
    }

    @Test
    public void attributesMatchWhenOnePairMatchesIgnoringCase() {
        ResourceDescriptor resource = resource("A", "Job");
        resource.getAttributes().put("STATUS", "Draft");
        resource.getAttributes().put("owner", null);
        RelationshipContentFilterCriteria filter = new RelationshipContentFilterCriteria();
        assertTrue("no attributes asked", ReportingUtil.isContentFilterMatch(filter, resource));
        // Keys and values are compared ignoring case, and a filter matches when any one pair
        // matches. So status=final fails alone, while adding Status=draft matches
        // "STATUS"/"Draft".
        filter.getAttributes().put("status", "final");
        assertFalse(ReportingUtil.isContentFilterMatch(filter, resource));
        filter.getAttributes().put("Status", "draft");
        assertTrue("one of two", ReportingUtil.isContentFilterMatch(filter, resource));
        filter.getAttributes().clear();
        filter.getAttributes().put("owner", null);
        assertTrue("null only matches null", ReportingUtil.isContentFilterMatch(filter, resource));
        // The Job resource now fails on type even though its owner attribute still matches.
        filter.setTypes(asList("Table"));
        assertFalse("the content criteria apply first", ReportingUtil.isContentFilterMatch(filter, resource));
        // B passes the type check but has no owner attribute at all.
        assertFalse("a resource without attributes", ReportingUtil.isContentFilterMatch(filter, resource("B", "Table")));
        assertTrue(ReportingUtil.isContentFilterMatch(null, resource));
    }

    @Test
    public void relationshipsMatchByTypeListAndAttributes() {
        RelationshipDescriptor relationship = relate(resource("A", "Job"), "D", resource("B", "Job"));
        RelationshipFilter filter = new RelationshipFilter();
        assertTrue("any type", ReportingUtil.isRelationshipFilterMatch(filter, relationship));
        // A null type list accepts every type, but an empty list accepts none.
        filter.setRelationshipTypes(new ArrayList<String>());
        assertFalse("an empty list: none", ReportingUtil.isRelationshipFilterMatch(filter, relationship));
        filter.setRelationshipTypes(asList("I", "D"));
        assertTrue(ReportingUtil.isRelationshipFilterMatch(filter, relationship));
        filter.getAttributes().put("role", "source");
        assertFalse(ReportingUtil.isRelationshipFilterMatch(filter, relationship));
        // The attribute match ignores case in both key and value.
        relationship.getAttributes().put("ROLE", "Source");
        assertTrue(ReportingUtil.isRelationshipFilterMatch(filter, relationship));
    }

    @Test
    public void resourcesSortByNameOrPathThenTypeRelationshipsByTypeThenName() {
        ContentNode node = new ContentNode();
        node.setName("Z");
        node.setObjectTypeName("Job");
        node.setPath("/Jobs/Z");
        ResourceDescriptor found = new ResourceDescriptor();
        found.setContentObject(node);
        String unknown = "unknown";
        List<ResourceDescriptor> resources = new ArrayList<ResourceDescriptor>(asList(resource("b", "Job"), resource(unknown, "Worktable"),
            resource(unknown, "JobTransformation"), resource("B", "Action"), null, found, resource("a", "Job")));
        // The sort key is the path when the content object has one, else the name, compared
        // ignoring case, then the type name. So "/Jobs/Z" sorts before every plain name, "B" and
        // "b" tie and fall back to Action before Job, and null comes first.
        ReportingUtil.sortResources(resources);
        assertEquals(asList(null, "Z:Job", "a:Job", "B:Action", "b:Job", "unknown:JobTransformation", "unknown:Worktable"), names(resources));

        ResourceDescriptor subject = resource("S", "Job");
        List<RelationshipDescriptor> relationships = new ArrayList<RelationshipDescriptor>(asList(relate(subject, "I", resource("a", "Job")),
            relate(subject, "D", resource("c", "Job")), relate(subject, "d", resource("B", "Job"))));
        ReportingUtil.sortRelationships(relationships);
        List<ResourceDescriptor> related = new ArrayList<ResourceDescriptor>();
        for (RelationshipDescriptor relationship : relationships) {
            related.add(relationship.getRelatedResource());
        }
        assertEquals(asList("B:Job", "c:Job", "a:Job"), names(related));
    }

    @Test
    public void postOrderKeepsEachPathToAMatchingLeafAndTestsAnEmptiedNodeAsALeaf() {
        ResourceDescriptor subject = resource("S", "Job"), x = resource("X", "Job"), p = resource("P", "Job");
        relate(subject, "D", x);
        relate(x, "I", resource("Y", "Job"));
        relate(subject, "I", p);
        relate(p, "I", resource("Q", "Job"));
        RelationshipFilter filter = new RelationshipFilter();
        filter.setRelationshipTypes(asList("D"));
        new PostOrderFilter().filterSubject(subject, filter);
        List<ResourceDescriptor> related = new ArrayList<ResourceDescriptor>();
        for (RelationshipDescriptor relationship : subject.getRelationships()) {
            related.add(relationship.getRelatedResource());
        }
        assertEquals(asList("X:Job"), names(related));
        assertEquals(Collections.emptyList(), x.getRelationships());
    }
}
