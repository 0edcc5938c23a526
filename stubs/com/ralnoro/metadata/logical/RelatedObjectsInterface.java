package com.ralnoro.metadata.logical;

import java.util.List;

/**
 * Stand-in for the desktop host's logical-type API: an object that lists its related logical
 * objects (0: the objects it depends on, 1: the objects that use it).
 */
public interface RelatedObjectsInterface {

    List getRelatedObjects(int relationshipType) throws LogicalTypeException;
}
