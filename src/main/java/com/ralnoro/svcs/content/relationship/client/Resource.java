package com.ralnoro.svcs.content.relationship.client;

import com.ralnoro.svcs.commons.ObjectIdentity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object stored in the relationship store: its id and object type (its identity), a label, the date
 * of its last analysis, named attributes, and the store's own key (resourceId, 0 until stored).
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = 1L;

    private int resourceId;
    private String id;
    private long objectType;
    private String label;
    private Date analysisDate;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();

    public Resource() {
    }

    public Resource(String label, long objectType, String id) {
        this.label = label;
        this.objectType = objectType;
        this.id = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getObjectType() {
        return objectType;
    }

    public void setObjectType(long objectType) {
        this.objectType = objectType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Date getAnalysisDate() {
        return analysisDate;
    }

    public void setAnalysisDate(Date analysisDate) {
        this.analysisDate = analysisDate;
    }

    /**
     * @return the attributes by name (the resource's own map)
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = new LinkedHashMap<String, String>(attributes);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * @return the attributes as attribute records of this resource
     */
    public List<ResourceAttribute> getAttributeMap() {
        List<ResourceAttribute> list = new ArrayList<ResourceAttribute>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            ResourceAttribute attribute = new ResourceAttribute();
            attribute.setResourceId(resourceId);
            attribute.setName(entry.getKey());
            attribute.setValue(entry.getValue());
            list.add(attribute);
        }
        return list;
    }

    /**
     * Replaces the attributes with the given records (as read from the store).
     */
    public void setAttributeMap(List<ResourceAttribute> attributeList) {
        attributes.clear();
        for (ResourceAttribute attribute : attributeList) {
            attributes.put(attribute.getName(), attribute.getValue());
        }
    }

    /**
     * Two resources are equal when they have the same identity: object type and id.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Resource && new ObjectIdentity(this).equals(new ObjectIdentity((Resource) other));
    }

    @Override
    public int hashCode() {
        return new ObjectIdentity(this).hashCode();
    }

    @Override
    public String toString() {
        return "[" + resourceId + "] " + label + " (" + objectType + ":" + id + ")";
    }
}
