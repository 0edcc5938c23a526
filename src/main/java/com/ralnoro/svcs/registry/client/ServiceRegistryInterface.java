package com.ralnoro.svcs.registry.client;

/**
 * Client interface of the service registry, where the platform's services are registered with
 * their settings.
 */
public interface ServiceRegistryInterface {

    /**
     * @param serviceInterface the name under which a service is registered, e.g.
     *        "RelationshipContentService Platform"
     * @return the registered service; {@code null} when none is registered under the name
     */
    RegisteredService getServiceByInterface(String serviceInterface);
}
