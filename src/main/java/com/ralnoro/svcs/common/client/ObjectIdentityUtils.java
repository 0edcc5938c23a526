package com.ralnoro.svcs.common.client;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.relationship.client.Resource;

/**
 * Makes the identities of content objects and of stored resources, which are equal for the same
 * object.
 */
public final class ObjectIdentityUtils {

    private ObjectIdentityUtils() {
    }

    public static ObjectIdentity createObjectIdentity(ContentComponent component) {
        return new ObjectIdentity(component);
    }

    public static ObjectIdentity createObjectIdentity(Resource resource) {
        return new ObjectIdentity(resource);
    }
}
