package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a table
 * (a proxy made by MdObjectStore).
 */
public interface DataTable extends PrimaryType {

    List getColumns() throws RemoteException, MdException;

    List getTargetClassifierMaps() throws RemoteException, MdException;
}
