package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.content.client.util.ContentFilterUtils;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipContentFilterCriteria;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.report.ResourceDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ReportingUtil {
    /**
     * Create a new ResourceDescriptor
     *
     * @param descriptor
     *            The ContentObjectDescriptor supplying the content object.
     * @return ResourceDescriptor The new ResourceDescriptor
     */
    public static ResourceDescriptor createResourceDescriptor(ContentObjectDescriptor descriptor) {
        ResourceDescriptor resource = new ResourceDescriptor();
        resource.setContentObject(descriptor.getContentObject());
        return resource;
    }

    /**
     * Create a new RelationshipDescriptor
     *
     * @param resource
     *            ResourceDescriptor
     * @param relatedResource
     *            ResourceDescriptor
     * @param direction
     *            The RelationshipDirection of the relationship
     * @param relationshipType
     *            String
     * @return RelationshipDescriptor The new RelationshipDescriptor
     */
    public static RelationshipDescriptor createRelationshipDescriptor(ResourceDescriptor resource, ResourceDescriptor relatedResource, RelationshipDirection direction, String relationshipType) {
        RelationshipDescriptor relationshipDescriptor = new RelationshipDescriptor();
        relationshipDescriptor.setResource(resource);
        relationshipDescriptor.setRelatedResource(relatedResource);
        relationshipDescriptor.setDirection(direction);
        relationshipDescriptor.setRelationshipType(relationshipType);
        return relationshipDescriptor;
    }

    /**
     * Create a new RelationshipFilter
     *
     * @return RelationshipFilter The new RelationshipFilter
     */
    public static RelationshipFilter createDefaultRelationshipFilter() {
        // Depth 1, direction TO, pre-order traversal. Only the two listed type codes pass
        // isRelationshipFilterMatch with this filter.
        RelationshipFilter filter = new RelationshipFilter();
        filter.setDepth(1);
        filter.setRelationshipTypes(Arrays.asList(new String[] {
            "D", "A"
        }));
        filter.setDirection(RelationshipDirection.TO);
        filter.setFilterTraversal(RelationshipFilter.FilterTraversal.PRE_ORDER);
        return filter;
    }

    /**
     * Determines if the specified relatedResource matches the filter
     *
     * @param contentFilter
     *            The ContentFilterCriteria used to filter the relatedResource
     * @param relatedResource
     *            The ResourceDescriptor to check the filter against.
     * @return boolean true, if the relatedResource is not filtered out, false if the relatedResource is filtered
     */
    public static boolean isContentFilterMatch(ContentFilterCriteria contentFilter, ResourceDescriptor relatedResource) {
        // No filter means everything matches.
        if (contentFilter == null) {
            return true;
        }

        // The generic content filter runs first. The attribute test applies only when the criteria
        // are the relationship-specific subtype.
        if (!ContentFilterUtils.isFilterMatch(contentFilter, relatedResource.getContentObject(), false)) {
            return false;
        }

        if (contentFilter instanceof RelationshipContentFilterCriteria) {
            RelationshipContentFilterCriteria rf = (RelationshipContentFilterCriteria) contentFilter;

            if (!isResourceAttributeMatch(relatedResource, rf)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determines if the specified relationship matches the filter
     *
     * @param relationshipFilter
     *            The RelationshipFilter used to filter the relationship
     * @param relationship
     *            The RelationshipDescriptor to check the filter against.
     * @return boolean true, if the relationship is not filtered out, false if the relationship is filtered
     */
    public static boolean isRelationshipFilterMatch(RelationshipFilter relationshipFilter, RelationshipDescriptor relationship) {
        if (relationshipFilter == null) {
            return true;
        }

        List<String> relTypes = relationshipFilter.getRelationshipTypes();

        // A null type list allows any type, but an empty list rejects every relationship, because
        // contains is then always false.
        if (relTypes != null) {
            if (!relTypes.contains(relationship.getRelationshipType())) {
                return false;
            }
        }

        if (!isRelationshipAttributeMatch(relationship, relationshipFilter)) {
            return false;
        }

        return true;
    }

    /**
     * Determines if the specified resource has any attributes that match the filter. If the filter has one or more matching attribute
     * the resource will be included by the filter.
     *
     * @param resource
     *            The ResourceDescriptor to search for matching attributes
     * @param filter
     *            RelationshipContentFilterCriteria holding the filter attributes
     * @return boolean true, if the resource has one or more attributes from the filter, false if the resource does not have any attributes
     *         from the filter.
     */
    public static boolean isResourceAttributeMatch(ResourceDescriptor resource, RelationshipContentFilterCriteria filter) {
        Map<String, String> filterAttrs = filter.getAttributes();
        Map<String, String> attrs = resource.getAttributes();

        return isAttributeMatch(filterAttrs, attrs);
    }

    /**
     * Determines if the specified relationship has any attributes that match the filter. If the filter has one or more matching attribute
     * the relationship will be included by the filter.
     *
     * @param relationship
     *            The RelationshipDescriptor to search for matching attributes
     * @param filter
     *            RelationshipFilter holding the filter attributes
     * @return boolean true, if the relationship has one or more attributes from the filter, false if the relationship does not have any
     *         attributes from the filter.
     */
    public static boolean isRelationshipAttributeMatch(RelationshipDescriptor relationship, RelationshipFilter filter) {
        Map<String, String> filterAttrs = filter.getAttributes();
        Map<String, String> attrs = relationship.getAttributes();

        return isAttributeMatch(filterAttrs, attrs);
    }

    /**
     * Determines if the filter attributes match any attribute of the specified attributes (name and value pairs, compared
     * case-insensitively). The filter and attrs may not contain null keys, but the values may be null.
     *
     * @param filterAttrs
     *            Map<String, String> the filter attributes
     * @param attrs
     *            Map<String, String> the attributes to match against the filter
     * @return boolean true, if there is a match between the filterAttrs and the attrs, false otherwise. If filterAttrs is null or empty
     *         there is no filter and true returns; if only attrs is null or empty false returns.
     */
    private static boolean isAttributeMatch(Map<String, String> filterAttrs, Map<String, String> attrs) {
        // Match semantics are OR: one filter pair equal to one attribute pair is enough. Example:
        // filter {"Status":"draft"} matches attrs {"STATUS":"Draft","Size":"1"}.
        boolean attrMatch = false;
        if (filterAttrs == null || filterAttrs.isEmpty()) {
            return true;
        }

        // if the attrs are empty and the filter isnt then they dont match.
        if (attrs == null || attrs.isEmpty()) {
            return false;
        }

        // Since we should have both filter attrs and relationship attributes we can compare them
        for (String filterKey : filterAttrs.keySet()) {
            String filterValue = filterAttrs.get(filterKey);

            for (String key : attrs.keySet()) {
                String value = attrs.get(key);

                // Compare keys, this is case-insensitive
                if (!filterKey.equalsIgnoreCase(key)) {
                    // Keys do not match
                    continue;
                }

                // A null filter value matches only a null attribute value under the same key.
                if (filterValue == null && value == null) {
                    attrMatch = true;
                    // This leaves only the inner loop; the check below stops the outer loop once a
                    // match is found.
                    break;
                }

                // Compare values
                if (filterValue != null) {
                    // equalsIgnoreCase returns false for a null value, so a non-null filter value
                    // never matches a null attribute.
                    if (filterValue.equalsIgnoreCase(value)) {
                        // Match Found
                        attrMatch = true;
                        break;
                    }
                }
            }

            if (attrMatch) {
                break;
            }
        }

        if (!attrMatch) {
            // None of the attributes matched, the resource is filtered out
            return false;
        }

        // At least one attribute matches
        return true;
    }

    /**
     * Sort a list of ResourceDescriptor objects by resource name (label), then content type (alphabetical)
     *
     * @param resources
     *            The list of resources to sort
     */
    public static void sortResources(List<ResourceDescriptor> resources) {
        // Sorts in place; Collections.sort is stable, so entries that compare equal keep their
        // input order. Null elements sort first.
        Collections.sort(resources, new ResourceSorter());
    }

    /**
     * Sort a list of RelationshipDescriptor objects by relationship type (alphabetical), then related resource name (label)
     *
     * @param relationships
     *            The list of relationships to sort
     */
    public static void sortRelationships(List<RelationshipDescriptor> relationships) {
        // Sorts in place and stably; null elements and null relationship types sort first.
        Collections.sort(relationships, new RelationshipSorter());
    }

    /**
     * Utility method to get the resource label from a ResourceDescriptor if it is available. ContentNode label will be the path
     *
     * @param resource
     *            The ResourceDescriptor
     * @return The label or empty String
     */
    private static String getResourceLabel(ResourceDescriptor resource) {
        if (resource == null) {
            // A missing resource yields "", which sorts before any non-empty label.
            return "";
        }

        ContentComponent comp = resource.getContentObject();
        // Nodes are ordered by path, so equal names in different folders still sort by location.
        return (comp instanceof ContentNode ? ((ContentNode) comp).getPath() : comp.getName());
    }

    /**
     * Utility method to get the resource object type from a ResourceDescriptor if it is available.
     *
     * @param resource
     *            The ResourceDescriptor
     * @return The object type name or empty String
     */
    private static String getResourceTypeName(ResourceDescriptor resource) {
        if (resource == null) {
            // A missing resource yields "" rather than null.
            return "";
        }

        ContentComponent comp = resource.getContentObject();
        return comp.getObjectTypeName();
    }

    /**
     * Internal class used for sorting ResourceDescriptors
     *
     */
    private static class ResourceSorter implements Comparator<ResourceDescriptor> {
        /**
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(ResourceDescriptor obj1, ResourceDescriptor obj2) {
            // Null descriptors order before non-null ones; two nulls compare equal.
            if (obj1 == obj2) {
                return 0;
            }

            if (obj1 == null) {
                return -1;
            }

            if (obj2 == null) {
                return 1;
            }

            int compare = 0;

            // First compare label
            String label1 = getResourceLabel(obj1);
            String label2 = getResourceLabel(obj2);

            if (label1 == null && label2 == null) {
                return 0;
            }

            if (label1 == null) {
                return -1;
            }

            if (label2 == null) {
                return 1;
            }

            // Ignoring case, "Sales" and "sales" tie here and are then ordered by object type
            // name.
            compare = label1.compareToIgnoreCase(label2);

            if (compare != 0) {
                return compare;
            }

            // Second compare object type
            String type1 = getResourceTypeName(obj1);
            String type2 = getResourceTypeName(obj2);

            if (type1 == type2) {
                return 0;
            }

            if (type1 == null) {
                return -1;
            }

            if (type2 == null) {
                return 1;
            }

            compare = type1.compareToIgnoreCase(type2);

            return compare;
        }
    }

    /**
     * Internal class used for sorting RelationshipDescriptors
     *
     */
    private static class RelationshipSorter implements Comparator<RelationshipDescriptor> {
        /**
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(RelationshipDescriptor obj1, RelationshipDescriptor obj2) {
            if (obj1 == obj2) {
                return 0;
            }

            if (obj1 == null) {
                return -1;
            }

            if (obj2 == null) {
                return 1;
            }

            // First compare relationshipType
            String type1 = obj1.getRelationshipType();
            String type2 = obj2.getRelationshipType();

            // Null relationship types order before non-null ones.
            if (type1 == null && type2 == null) {
                return 0;
            }

            if (type1 == null) {
                return -1;
            }

            if (type2 == null) {
                return 1;
            }

            int compare = type1.compareToIgnoreCase(type2);

            if (compare != 0) {
                return compare;
            }

            // Second compare label
            String label1 = getResourceLabel(obj1.getRelatedResource());
            String label2 = getResourceLabel(obj2.getRelatedResource());

            if (label1 == label2) {
                return 0;
            }

            if (label1 == null) {
                return -1;
            }

            if (label2 == null) {
                return 1;
            }

            compare = label1.compareToIgnoreCase(label2);

            return compare;
        }
    }
}
