package com.ralnoro.svcs.content.navigation.client;

/**
 * Finds content objects by their place in the folders.
 */
public interface NavigationService {

    /**
     * @param path the object's folders and name, e.g. "/Shared Data/Jobs/Load orders"
     * @param objectType the id of the object's type
     * @return the object, or {@code null} when there is none
     */
    NavigationNode getObjectByPath(String path, long objectType);
}
