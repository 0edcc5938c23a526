package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a property
 * (a proxy made by MdObjectStore).
 */
public interface Property extends Root {

    String getPropertyName() throws RemoteException;

    String getDefaultValue() throws RemoteException;

    void setPropertyName(String value) throws RemoteException;

    void setDefaultValue(String value) throws RemoteException;

    List getAssociatedObjects() throws RemoteException, MdException;

    List getTargetTransformations() throws RemoteException, MdException;
}
