package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.promotion.ImportItemInterface;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the desktop promotion tool: the substitution properties that listeners record for
 * the items of an import (name and source value; the user may give target values).
 */
public class PropertiesManager {

    private final Map<ImportItemInterface, Map<String, String>> properties =
        new LinkedHashMap<ImportItemInterface, Map<String, String>>();

    public void createSubstitutionProperty(ImportItemInterface item, String name, String value) {
        getSubstitutionProperties(item).put(name, value);
    }

    public Map<String, String> getSubstitutionProperties(ImportItemInterface item) {
        if (!properties.containsKey(item)) {
            properties.put(item, new LinkedHashMap<String, String>());
        }
        return properties.get(item);
    }
}
