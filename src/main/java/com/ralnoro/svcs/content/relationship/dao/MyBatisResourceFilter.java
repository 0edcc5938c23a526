package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.content.relationship.client.ResourceAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class provides filtering criteria for querying by resources
 *
 *
 */
public class MyBatisResourceFilter implements Serializable {

    /**
     * serialVersion UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Accepted values for labelMatchType. They are compared ignoring case.
     */
    public static final String MATCH_EQUALS = "EQUALS";
    public static final String MATCH_CONTAINS = "CONTAINS";
    public static final String MATCH_STARTSWITH = "STARTSWITH";

    private String label;
    private String labelMatchType;
    private List<Long> types;
    private List<ResourceAttribute> attributes;
    private Date since;

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the label match type
     */
    public String getLabelMatchType() {
        return labelMatchType;
    }

    /**
     * Sets the label match type. Valid values are defined by MATCH_*
     * @param labelMatchType
     */
    public void setLabelMatchType(String labelMatchType) {
        this.labelMatchType = labelMatchType;
    }

    /**
     * Gets the label string to be used for the database comparison operation.
     */
    public String getLabelComparison() {
        // Lowercases the label using the default locale and adds % wildcards by match type. For
        // "Sales": EQUALS gives "sales", CONTAINS gives "%sales%", and STARTSWITH gives "sales%".
        // A null or unknown match type returns the lowercased label without wildcards, and a null
        // label returns null.
        String label = getLabel();

        if (label != null) {
            label = label.toLowerCase();
            String match = getLabelMatchType();

            if (MATCH_EQUALS.equalsIgnoreCase(match)) {
                return label;
            } else if (MATCH_CONTAINS.equalsIgnoreCase(match)) {
                return "%"+label+"%";
            } else if (MATCH_STARTSWITH.equalsIgnoreCase(match)) {
                return label+"%";
            }
        }

        return label;
    }


    /**
     * @return the types
     */
    public List<Long> getTypes() {
        return types;
    }

    /**
     * @param types the list of types to set to filter by
     */
    public void setTypes(List<Long> types) {
        this.types = types;
    }

    /**
     * @return the attributes
     */
    public List<ResourceAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Add the new attribute.
     *
     * @param attribute
     */
    public void addAttribute(ResourceAttribute attribute) {
        // The list stays null until the first add, so getAttributes returns null when no attribute
        // was added.
        if(this.attributes == null)
            attributes = new ArrayList<ResourceAttribute>();
        this.attributes.add(attribute);
    }

    /**
     * Returns the date from which created things are included
     */
    public Date getSince() {
        return since;
    }

    /**
     * Sets the date from which created things are included
     *
     * @param since
     */
    public void setSince(Date since) {
        this.since = since;
    }

}
