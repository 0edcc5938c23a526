package com.ralnoro.services.information.browse;

/**
 * Stand-in for the metadata server's information-service client API: a browse view of a metadata
 * object.
 */
public interface BrowseMetadataInterface {

    /**
     * An association, as a List of BrowseMetadataInterface, when the object has objects under
     * that name; else the attribute's value (a String); null when it has neither.
     */
    Object get(String name);

    /** The object's id, e.g. "A5.B2". */
    String getReposId();

    /** The metadata type, e.g. "Job". */
    String getNativeType();
}
