package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: an object with
 * prompts, properties, property sets, documents and notes (a proxy made by MdObjectStore).
 */
public interface Root extends CMetadata {

    List getPrompts() throws RemoteException, MdException;

    List getProperties() throws RemoteException, MdException;

    List getPropertySets() throws RemoteException, MdException;

    List getDocuments() throws RemoteException, MdException;

    List getNotes() throws RemoteException, MdException;
}
