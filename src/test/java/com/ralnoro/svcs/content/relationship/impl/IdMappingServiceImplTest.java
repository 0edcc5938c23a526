/*
 * Exercises the autowired id-mapping service, which maps an external identity to an object
 * identity within a namespace, records an owning object for mappings, and deletes mappings one at
 * a time or by owner. Every namespace and external id carries the inherited run value as a suffix,
 * so rows from other runs do not match. Every call is made after signIn except the first in
 * refusals, which checks that unauthenticated calls are rejected.
 */
package com.ralnoro.svcs.content.relationship.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;
import com.ralnoro.svcs.content.relationship.client.idmapping.IdMappingService;

import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;

/**
 * The calls of the secured bean "idMappingService", on PostgreSQL.
 */
public class IdMappingServiceImplTest extends StoreTestSupport {

    /**
     * Injected by interface, so calls pass through the security around the bean; refusals depends
     * on that for its first check.
     */
    @Autowired
    IdMappingService service;

    @Test
    public void mappings() throws Exception {
        signIn("ROLE_USER");
        String namespace = "NS" + run;
        ExternalIdentity first = new ExternalIdentity(7, "a" + run), second = new ExternalIdentity(7, "b" + run);
        ExternalIdentity unmapped = new ExternalIdentity(7, "c" + run);
        // A repeated create returns the identity already mapped instead of a new one, while a
        // different external id in the same namespace gets its own identity.
        ObjectIdentity firstId = service.createObjectIdentity(first, namespace);
        assertEquals("get or create", firstId, service.createObjectIdentity(first, namespace));
        ObjectIdentity secondId = service.createObjectIdentity(second, namespace);
        assertNotEquals(firstId, secondId);
        // The object identity takes its object type, 7, from the external identity.
        assertEquals(7, firstId.getObjectType());
        assertEquals(firstId, service.getObjectIdentity(first, namespace));
        // Mappings are kept per namespace: the same external identity has none in another
        // namespace.
        assertNull("other namespace", service.getObjectIdentity(first, "other" + run));

        // The batch lookup has an entry for every requested identity and maps the unmapped one to
        // null, so its size is 3 although only 2 are mapped.
        Map<ExternalIdentity, ObjectIdentity> ids = service.getObjectIdentities(asList(first, second, unmapped), namespace);
        assertEquals(3, ids.size());
        assertEquals(secondId, ids.get(second));
        assertNull(ids.get(unmapped));
        assertEquals(first, service.getExternalIdentity(firstId, namespace));
        assertEquals(second, service.getExternalIdentities(asList(firstId, secondId), namespace).get(secondId));

        // The owner's type, 164, differs from the mapped type 7.
        ObjectIdentity owner = new ObjectIdentity(164, "owner" + run);
        assertNull(service.getOwningObjectIdentity(first, namespace));
        // Both mappings share the owner, so the owner lookup returns two external identities; they
        // are compared as sets because their order is not checked.
        service.setOwningObjectIdentity(first, owner, namespace);
        service.setOwningObjectIdentity(second, owner, namespace);
        assertEquals("the owner keeps its own type", owner, service.getOwningObjectIdentity(first, namespace));
        assertEquals(new HashSet<ExternalIdentity>(asList(first, second)), new HashSet<ExternalIdentity>(service.getExternalIdentitiesByOwningObject(owner, namespace)));

        // Deleting one mapping also drops it from the owner's list, leaving only second, and
        // deleting by owner then removes what remains.
        service.deleteExternalIdentity(first, namespace);
        assertNull(service.getObjectIdentity(first, namespace));
        assertEquals(asList(second), service.getExternalIdentitiesByOwningObject(owner, namespace));
        service.deleteExternalIdentitiesByOwningObject(owner, namespace);
        assertNull(service.getObjectIdentity(second, namespace));
    }

    @Test
    public void refusals() throws Exception {
        // No signIn has run yet, so the first call has no authentication at all.
        String namespace = "NS" + run;
        ExternalIdentity unmapped = new ExternalIdentity(7, "c" + run);
        try {
            service.getObjectIdentity(unmapped, namespace);
            fail("unauthenticated");
        } catch (AuthenticationCredentialsNotFoundException expected) {
        }
        signIn("ROLE_USER");
        try {
            // The external id is empty, so the service rejects it before any lookup, just as it
            // rejects the null namespace below.
            service.createObjectIdentity(new ExternalIdentity(7, ""), namespace);
            fail("empty external id");
        } catch (IllegalArgumentException expected) {
        }
        try {
            service.getObjectIdentity(unmapped, null);
            fail("null namespace");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Setting an owner requires an existing mapping, so the unmapped identity gives
            // ObjectNotFoundException rather than a new row.
            service.setOwningObjectIdentity(unmapped, new ObjectIdentity(164, "owner" + run), namespace);
            fail("no mapping");
        } catch (ObjectNotFoundException expected) {
        }
        try {
            service.deleteExternalIdentity(unmapped, namespace);
            fail("no mapping");
        } catch (ObjectNotFoundException expected) {
        }
        try {
            // Deleting by an owner that owns nothing fails instead of doing nothing.
            service.deleteExternalIdentitiesByOwningObject(new ObjectIdentity(164, "owner" + run), namespace);
            fail("owns nothing");
        } catch (ObjectNotFoundException expected) {
        }
    }
}
