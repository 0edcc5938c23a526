package com.ralnoro.services.information;

/**
 * Stand-in for the metadata server's information-service client API: the repository that holds
 * an object.
 */
public interface RepositoryInterface {

    ServerInterface getServer();
}
