package com.ralnoro.svcs.content.relationship.client.report;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;

import java.util.HashMap;
import java.util.Map;

/**
 * Content criteria of the relationship reports: beside those of a content filter, attributes of
 * which a stored resource has at least one (name and value, ignoring case), and the most resources
 * that a search returns (-1: no limit).
 */
public class RelationshipContentFilterCriteria extends ContentFilterCriteria {

    private static final long serialVersionUID = 1L;

    private Map<String, String> attributes = new HashMap<String, String>();
    private int searchLimit = 10000;

    /**
     * @return the attributes by name (never null)
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public int getSearchLimit() {
        return searchLimit;
    }

    public void setSearchLimit(int searchLimit) {
        this.searchLimit = searchLimit;
    }
}
