package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a transformation, step or mining result
 * (a proxy made by MdObjectStore).
 */
public interface AbstractTransformation extends PrimaryType {

    Text getSourceCode() throws RemoteException, MdException;

    List getTransformationSources() throws RemoteException, MdException;

    List getTransformationTargets() throws RemoteException, MdException;

    String getTransformRole() throws RemoteException;
}
