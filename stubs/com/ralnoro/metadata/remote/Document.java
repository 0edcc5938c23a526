package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's desktop client API: a document
 * (a proxy made by MdObjectStore).
 */
public interface Document extends PrimaryType {

    String getTextRole() throws RemoteException;
}
