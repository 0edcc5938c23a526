package com.ralnoro.svcs.content.lookup.client;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;

import java.util.List;
import java.util.Map;

/**
 * Finds content objects by their identity, through the lookup support service of each identity's
 * object type.
 */
public interface LookupService {

    /**
     * @return the object's descriptor, or {@code null} when there is no such object
     * @throws ServiceNotFoundException no lookup support service serves the identity's type
     */
    ContentObjectDescriptor getContentObjectById(ObjectIdentity identity) throws ServiceNotFoundException;

    /**
     * @return the descriptor of each identity, in the order given ({@code null} for an object that
     *         does not exist)
     * @throws ServiceNotFoundException no lookup support service serves one of the types
     */
    Map<ObjectIdentity, ContentObjectDescriptor> getContentObjectsById(List<ObjectIdentity> identities) throws ServiceNotFoundException;
}
