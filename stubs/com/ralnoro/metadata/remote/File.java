package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a file (source code on a server)
 * (a proxy made by MdObjectStore).
 */
public interface File extends Text {

    List getDeployedComponents() throws RemoteException, MdException;

    String getFileName() throws RemoteException;
}
