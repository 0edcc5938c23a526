package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's desktop client API: any metadata object
 * (a proxy made by MdObjectStore).
 */
public interface CMetadata {

    String getId() throws RemoteException;

    String getFQID() throws RemoteException;

    String getName() throws RemoteException;

    String getCMetadataType() throws RemoteException;

    String getRepositoryID() throws RemoteException;

    MdObjectStore getObjectStore() throws RemoteException;

    /** Saves the changes of this object's store to the repository. */
    void updateMetadataAll() throws RemoteException, MdException;
}
