package com.ralnoro.services.information.browse;

import com.ralnoro.stubs.metadata.MetadataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the metadata server's information-service client API: a browse view over one
 * object of the in-memory repository (com.ralnoro.stubs.metadata); associations are followed on
 * demand, whatever the browse template named.
 */
public class BrowseMetadata implements BrowseMetadataInterface {

    private final MetadataObject object;

    public BrowseMetadata(MetadataObject object) {
        this.object = object;
    }

    public Object get(String name) {
        List<MetadataObject> targets = object.getAssociated(name);
        if (targets.isEmpty()) {
            return object.has(name) ? object.get(name) : null;
        }
        List<BrowseMetadataInterface> browsed = new ArrayList<BrowseMetadataInterface>();
        for (MetadataObject target : targets) {
            browsed.add(new BrowseMetadata(target));
        }
        return browsed;
    }

    public String getReposId() {
        return object.getId();
    }

    public String getNativeType() {
        return object.getType();
    }
}
