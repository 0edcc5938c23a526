package com.ralnoro.svcs.content.relationship.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.content.relationship.client.RelationshipType;
import com.ralnoro.svcs.content.relationship.client.RelationshipTypeService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The lookups of the secured bean "relationshipTypeContentService", on the types that schema.sql holds.
 */
public class RelationshipTypeServiceImplTest extends StoreTestSupport {

    @Autowired
    RelationshipTypeService service;

    @Test
    public void lookups() throws Exception {
        // ROLE_USER is enough for these reads.
        signIn("ROLE_USER");
        List<String> keys = new ArrayList<String>();
        for (RelationshipType type : service.getRelationshipTypes()) {
            keys.add(type.getRelationshipType());
        }
        // Uses containsAll because the schema may hold further types.
        assertTrue(keys.containsAll(java.util.Arrays.asList("D", "I", "A")));
        RelationshipType dependency = service.getRelationshipInfoByType("D");
        assertEquals("Dependency", dependency.getName());
        // The D type must also be flagged directional.
        assertTrue(dependency.isDirectional());
        assertEquals("I", service.getRelationshipInfoByName("Inclusion").getRelationshipType());
        assertNull(service.getRelationshipInfoByType("no such type"));
    }
}
