/*
 * Loads the object type table once, at construction, from every object-types.properties on the
 * classpath, and answers lookups from two in-memory maps, one by id and one by name.
 */
package com.ralnoro.svcs.content.objecttype.impl;

import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Service;

/**
 * Spring bean "objectTypeService": the object types listed in {@value #TYPES} (lines
 * "id=name").
 */
@Service("objectTypeService")
public class ObjectTypeServiceImpl implements ObjectTypeService {

    static final String TYPES = "object-types.properties";

    /**
     * A TreeMap keeps the ids sorted, which gives getAllTypes its ascending-id order.
     */
    private final Map<Long, ObjectType> typesById = new TreeMap<Long, ObjectType>();
    /**
     * If two ids share a name, only one of them survives here, while both stay in typesById.
     */
    private final Map<String, ObjectType> typesByName = new HashMap<String, ObjectType>();

    public ObjectTypeServiceImpl() throws IOException {
        Properties types = PropertiesLoaderUtils.loadAllProperties(TYPES);
        for (String id : types.stringPropertyNames()) {
            // Keys and values are trimmed; a non-numeric key makes Long.parseLong throw
            // NumberFormatException, and the bean fails to construct.
            ObjectType type = new ObjectType(Long.parseLong(id.trim()), types.getProperty(id).trim());
            typesById.put(type.getId(), type);
            typesByName.put(type.getName(), type);
        }
    }

    public ObjectType getTypeById(long id) {
        return typesById.get(id);
    }

    public ObjectType getTypeByName(String name) {
        return typesByName.get(name);
    }

    /**
     * @return the types, by id
     */
    public List<ObjectType> getAllTypes() {
        return new ArrayList<ObjectType>(typesById.values());
    }
}
