package com.ralnoro.svcs.content.relationship.client.report;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;

/**
 * Selects the relationships of a report: beside the types, direction and attributes of a relationship
 * filter, how deep relationships are followed, a content filter on the related objects, and when the
 * filter applies: while the relationships are read (pre-order) or to the finished tree, keeping each
 * path that ends in a match (post-order).
 */
public class RelationshipFilter extends com.ralnoro.svcs.content.relationship.client.RelationshipFilter {

    private static final long serialVersionUID = 1L;

    /** When a report's filter applies. */
    public enum FilterTraversal {
        PRE_ORDER, POST_ORDER
    }

    private int depth;
    private FilterTraversal filterTraversal;
    private ContentFilterCriteria contentFilter;

    /**
     * @return the number of relationship levels followed from a subject (1: its own relationships)
     */
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * @return when the filter applies; {@code null}: pre-order
     */
    public FilterTraversal getFilterTraversal() {
        return filterTraversal;
    }

    public void setFilterTraversal(FilterTraversal filterTraversal) {
        this.filterTraversal = filterTraversal;
    }

    /**
     * @return the criteria that related objects meet; {@code null}: none
     */
    public ContentFilterCriteria getContentFilter() {
        return contentFilter;
    }

    public void setContentFilter(ContentFilterCriteria contentFilter) {
        this.contentFilter = contentFilter;
    }
}
