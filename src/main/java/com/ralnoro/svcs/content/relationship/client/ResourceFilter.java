package com.ralnoro.svcs.content.relationship.client;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Selects resources by label (matched as EQUALS, CONTAINS or STARTSWITH, ignoring case), object type
 * names, attribute values and the date since which they were analysed.
 */
public class ResourceFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String labelMatchType;
    private List<String> types;
    private List<ResourceAttribute> attributes;
    private Date sinceDate;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelMatchType() {
        return labelMatchType;
    }

    public void setLabelMatchType(String labelMatchType) {
        this.labelMatchType = labelMatchType;
    }

    /**
     * @return the names of the object types
     */
    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<ResourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ResourceAttribute> attributes) {
        this.attributes = attributes;
    }

    public Date getSinceDate() {
        return sinceDate;
    }

    public void setSinceDate(Date sinceDate) {
        this.sinceDate = sinceDate;
    }
}
