package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's information-service client API: the server of a repository.
 */
public interface ServerInterface {

    /** The information-service view of a metadata object of the com.ralnoro.metadata.remote API. */
    MetadataInterface factoryProcess(Object repositoryEntity) throws ServiceException, RemoteException;
}
