package com.ralnoro.svcs.cluster.httpinvoker.content;

/**
 * The support services of one kind that the platform found, by the object type they serve.
 *
 * @param <T> the kind of support service
 */
public interface DiscoveredServicesInterface<T> {

    /**
     * @param objectTypeName the name of an object type
     * @return the service for that type, or {@code null} when none serves it
     */
    T getService(String objectTypeName);
}
