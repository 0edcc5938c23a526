package com.ralnoro.svcs.content.relationship.client.report;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.PathIdentifier;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;

import java.util.List;

/**
 * Reports the stored relationships of objects. A filter of {@code null} reports the dependencies
 * and associations of depth 1; an object that is not stored is left out of the report.
 */
public interface RelationshipReportingService {

    RelationshipReport getRelationships(ObjectIdentity identity, RelationshipFilter relationshipFilter) throws RelationshipException;

    RelationshipReport getRelationships(List<ObjectIdentity> identities, RelationshipFilter relationshipFilter) throws RelationshipException;

    /**
     * @param path an object's folder path and name with its object type name
     */
    RelationshipReport getRelationshipsByPath(PathIdentifier path, RelationshipFilter relationshipFilter) throws RelationshipException;

    RelationshipReport getRelationshipsByPath(List<PathIdentifier> paths, RelationshipFilter relationshipFilter) throws RelationshipException;

    /**
     * @return the report whose subjects are the stored objects that {@link #searchResources} finds
     */
    RelationshipReport searchRelationships(ContentFilterCriteria contentFilter, RelationshipFilter relationshipFilter) throws RelationshipException;

    /**
     * @return the stored objects that meet the filter, sorted by name (a found object's path) and
     *         type, at most the filter's search limit (10000 for a plain content filter)
     */
    List<ResourceDescriptor> searchResources(ContentFilterCriteria contentFilter) throws RelationshipException;
}
