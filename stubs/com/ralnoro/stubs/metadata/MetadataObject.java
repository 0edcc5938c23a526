package com.ralnoro.stubs.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the metadata server: one object of its repository, with its metadata type, its id
 * ("A5.B2": repository "A5", object "B2"), its attributes and its associations to other objects.
 * Read it here; change it through {@link MetadataRepository}, which keeps the inverse associations.
 */
public class MetadataObject {

    /** Form of the date attributes MetadataCreated and MetadataUpdated. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final Object lock;
    private final String type;
    private final String id;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();
    final Map<String, List<MetadataObject>> associations = new LinkedHashMap<String, List<MetadataObject>>();

    MetadataObject(Object lock, String type, String id) {
        this.lock = lock;
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return get("Name");
    }

    /** The attribute's value; "" when it is not set. */
    public String get(String attribute) {
        synchronized (lock) {
            String value = attributes.get(attribute);
            return value == null ? "" : value;
        }
    }

    public boolean has(String attribute) {
        synchronized (lock) {
            return attributes.containsKey(attribute);
        }
    }

    public Map<String, String> getAttributes() {
        synchronized (lock) {
            return new LinkedHashMap<String, String>(attributes);
        }
    }

    /** The objects of one association, in order; empty when there are none. */
    public List<MetadataObject> getAssociated(String association) {
        synchronized (lock) {
            List<MetadataObject> objects = associations.get(association);
            return objects == null ? new ArrayList<MetadataObject>() : new ArrayList<MetadataObject>(objects);
        }
    }

    public Set<String> getAssociationNames() {
        synchronized (lock) {
            return new LinkedHashSet<String>(associations.keySet());
        }
    }

    /** The object identity's id: "&lt;objectId&gt;/&lt;MetadataType&gt;", e.g. "A5.B2/Job". */
    @Override
    public String toString() {
        return id + "/" + type;
    }
}
