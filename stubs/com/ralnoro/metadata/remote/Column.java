package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's desktop client API: a column
 * (a proxy made by MdObjectStore).
 */
public interface Column extends Feature {

    DataTable getTable() throws RemoteException, MdException;
}
