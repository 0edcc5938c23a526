package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a classifier map, from
 * source to target tables (a proxy made by MdObjectStore).
 */
public interface ClassifierMap extends Transformation {

    List getClassifierSources() throws RemoteException, MdException;

    List getClassifierTargets() throws RemoteException, MdException;

    List getFeatureMaps() throws RemoteException, MdException;

    List getSourceSpecifications() throws RemoteException, MdException;

    List getSteps() throws RemoteException, MdException;
}
