package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: an event
 * (a proxy made by MdObjectStore).
 */
public interface Event extends PrimaryType {

    List getSourceTransformations() throws RemoteException, MdException;
}
