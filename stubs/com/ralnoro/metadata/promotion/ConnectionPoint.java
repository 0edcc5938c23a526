package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the desktop promotion tool: the connection points that its connection manager makes
 * (com.ralnoro.stubs.promotion.ConnectionManager); new points are active.
 */
public class ConnectionPoint implements ConnectionPointInterface {

    private final String metadataType;
    private final String sourceId;
    private final String name;
    private final boolean unknown;
    private String publicType;
    private String targetId;
    private String sourcePath;
    private String description;
    private boolean active = true;
    private final List<String> searches = new ArrayList<String>();
    private final List<Object> associated = new ArrayList<Object>();
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public ConnectionPoint(String metadataType, String sourceId, String name, boolean unknown) {
        this.metadataType = metadataType;
        this.sourceId = sourceId;
        this.name = name;
        this.unknown = unknown;
    }

    public String getMetadataType() {
        return metadataType;
    }

    public String getPublicType() {
        return publicType;
    }

    public void setPublicType(String publicType) {
        this.publicType = publicType;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getSourceID() {
        return sourceId;
    }

    public String getTargetID() {
        return targetId;
    }

    public void setTargetID(String id) {
        targetId = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isUnknown() {
        return unknown;
    }

    public String getSourceSearchString() {
        return searches.isEmpty() ? null : searches.get(0);
    }

    public void addSourceSearch(String search) {
        searches.add(search);
    }

    public void addAssociatedObject(Object item) {
        if (!associated.contains(item)) {
            associated.add(item);
        }
    }

    /** The items the point is associated with. */
    public List<Object> getAssociatedObjects() {
        return associated;
    }

    public void addUserDefinedProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getUserDefinedProperty(String name) {
        return properties.get(name);
    }

    public Map getUserDefinedProperties() {
        return properties;
    }

    /** e.g. "PhysicalTable CUSTOMERS A9.T1 -> A5.T7 (active, path /Data, search ..., {LIBRARY=STAGE})". */
    public String toString() {
        return metadataType + " " + name + " " + (unknown ? "(unknown)" : sourceId) + " -> " + targetId + " ("
            + (active ? "active" : "inactive") + (publicType == null ? "" : ", public type " + publicType)
            + (sourcePath == null ? "" : ", path " + sourcePath) + (description == null ? "" : ", " + description)
            + (searches.isEmpty() ? "" : ", search " + searches) + (properties.isEmpty() ? "" : ", " + properties) + ")";
    }
}
