package com.ralnoro.svcs.content.framework.client;

/**
 * No support service of the given kind is registered for an object type.
 */
public class ServiceNotFoundException extends ObjectNotFoundException {

    private static final long serialVersionUID = 1L;

    /**
     * @param serviceType the kind of support service looked for
     * @param objectType the id of the object type
     */
    public ServiceNotFoundException(Class<?> serviceType, long objectType) {
        super("No " + serviceType.getSimpleName() + " found for the object type " + objectType + ".", String.valueOf(objectType));
    }
}
