package com.ralnoro.metadata.promotion;

import java.util.Map;

/**
 * Stand-in for the desktop promotion tool: a connection point, an object outside the package that
 * packaged objects use (source id and search strings from the package), and the target object that
 * the import connects it to.
 */
public interface ConnectionPointInterface {

    String getMetadataType();

    String getPublicType();

    void setPublicType(String publicType);

    String getName();

    void setDescription(String description);

    void setSourcePath(String path);

    /** The id in the source repository; null for an unknown point. */
    String getSourceID();

    String getTargetID();

    void setTargetID(String id);

    boolean isActive();

    /** Whether the point was made without a source object, to be found by its search strings. */
    boolean isUnknown();

    /** The first search string of the point; null when it has none. */
    String getSourceSearchString();

    void addSourceSearch(String search);

    /** Associates the point with an export or import item. */
    void addAssociatedObject(Object item);

    void addUserDefinedProperty(String name, String value);

    /** The property's value; null when it is not set. */
    String getUserDefinedProperty(String name);

    Map getUserDefinedProperties();
}
