package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's information-service client API: one metadata object found
 * by a search.
 */
public interface MetadataInterface {

    /** The object's id, e.g. "A5.B2". */
    String getId();

    String getName();

    /** The metadata type, e.g. "Job". */
    String getType();

    /** The object in the com.ralnoro.metadata.remote API (a Job, a ConditionActionSet, ...). */
    Object getRepositoryEntity();

    RepositoryInterface getRepository();

    /** Removes the object from the repository. */
    void delete() throws ServiceException, RemoteException;
}
