package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata server's desktop client API: an object with a
 * public type (a proxy made by MdObjectStore); also the type of the objects whose metadata type
 * has no interface here, such as Tree.
 */
public interface PrimaryType extends Root {

    String getPublicType() throws RemoteException;

    void setPublicType(String value) throws RemoteException;
}
