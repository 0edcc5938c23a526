package com.ralnoro.svcs.content.objecttype.client;

import java.util.List;

/**
 * Looks up the object types that the content services know.
 */
public interface ObjectTypeService {

    /**
     * @return the type with this id, or {@code null}
     */
    ObjectType getTypeById(long id);

    /**
     * @return the type with this name, or {@code null}
     */
    ObjectType getTypeByName(String name);

    List<ObjectType> getAllTypes();
}
