package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a prompt
 * (a proxy made by MdObjectStore).
 */
public interface AbstractPrompt extends PrimaryType {

    List getValueSources() throws RemoteException, MdException;

    List getReferencedPrompts() throws RemoteException, MdException;

    String getDefaultValue() throws RemoteException;

    void setDefaultValue(String value) throws RemoteException;
}
