package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a transformation
 * (a proxy made by MdObjectStore).
 */
public interface Transformation extends AbstractTransformation {

    List getTriggeredEvents() throws RemoteException, MdException;
}
