/*
 * Identifies an object by its type id and id, with value equality. Identities built from a
 * Resource and from a ContentComponent of the same object are therefore equal and can serve as the
 * same map key.
 */
package com.ralnoro.svcs.commons;

import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.relationship.client.Resource;

import java.io.Serializable;

/**
 * Identifies an object of the platform by its object type id and its id.
 */
public class ObjectIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long objectType;
    private final String id;

    public ObjectIdentity(long objectType, String id) {
        this.objectType = objectType;
        this.id = id;
    }

    public ObjectIdentity(Resource resource) {
        this(resource.getObjectType(), resource.getId());
    }

    public ObjectIdentity(ContentComponent component) {
        this(component.getObjectType(), component.getId());
    }

    public long getObjectType() {
        return objectType;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ObjectIdentity)) {
            return false;
        }
        ObjectIdentity that = (ObjectIdentity) other;
        // The type ids must be exactly equal. A null id equals only another null id.
        return objectType == that.objectType && (id == null ? that.id == null : id.equals(that.id));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit type into an int by xoring its two halves, so type 5 gives 5 and the
        // hash is 31*5 plus the id's hash. It uses the same two fields as equals, so the two stay
        // consistent.
        return 31 * (int) (objectType ^ (objectType >>> 32)) + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return id + " (type " + objectType + ")";
    }
}
