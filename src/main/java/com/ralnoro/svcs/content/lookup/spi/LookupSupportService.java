package com.ralnoro.svcs.content.lookup.spi;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;

/**
 * Finds the objects of the types it serves.
 */
public interface LookupSupportService {

    /**
     * @return the object's descriptor, or {@code null} when there is no such object
     */
    ContentObjectDescriptor findObject(ObjectIdentity objectIdentity);
}
