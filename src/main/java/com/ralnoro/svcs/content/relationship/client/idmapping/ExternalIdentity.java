/*
 * An immutable key made of an object type id and an external id, with value equality so it can key
 * the maps that IdMappingService returns.
 */
package com.ralnoro.svcs.content.relationship.client.idmapping;

import java.io.Serializable;

/**
 * An object as an outside system knows it: its object type id and its external id.
 */
public class ExternalIdentity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long objectType;
    private final String externalId;

    public ExternalIdentity(long objectType, String externalId) {
        this.objectType = objectType;
        this.externalId = externalId;
    }

    public long getObjectType() {
        return objectType;
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ExternalIdentity)) {
            return false;
        }
        ExternalIdentity that = (ExternalIdentity) other;
        // A null external id equals only another null one, which matches hashCode counting null as
        // 0.
        return objectType == that.objectType
            && (externalId == null ? that.externalId == null : externalId.equals(that.externalId));
    }

    @Override
    public int hashCode() {
        // Folds the long as Long.hashCode does; for example, object type 5 with a null id gives 31
        // * 5 + 0 = 155.
        return 31 * (int) (objectType ^ (objectType >>> 32)) + (externalId == null ? 0 : externalId.hashCode());
    }
}
