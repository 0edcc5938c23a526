package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

/**
 * Stand-in for the desktop host's logical types: a type by its public type and metadata type.
 */
public class ObjectType implements TransportableTypeInterface {

    private final String publicType;
    private final String metadataType;

    public ObjectType(String publicType, String metadataType) {
        this.publicType = publicType;
        this.metadataType = metadataType;
    }

    public String getPublicType() {
        return publicType;
    }

    public String getMetadataType() {
        return metadataType;
    }
}
