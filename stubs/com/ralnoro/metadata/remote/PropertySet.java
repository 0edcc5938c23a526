package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a property set
 * (a proxy made by MdObjectStore).
 */
public interface PropertySet extends Root {

    List getSetProperties() throws RemoteException, MdException;
}
