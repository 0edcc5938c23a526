package com.ralnoro.svcs.content.lookup.dao;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;

/**
 * Reads one object for a lookup support service.
 */
public interface LookupDAO {

    /**
     * @return the object's descriptor, or {@code null} when there is no such object
     */
    ContentObjectDescriptor findObject(ObjectIdentity objectIdentity);
}
