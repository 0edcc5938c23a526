package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a feature map, from
 * source to target columns (a proxy made by MdObjectStore).
 */
public interface FeatureMap extends Transformation {

    List getFeatureSources() throws RemoteException, MdException;

    List getFeatureTargets() throws RemoteException, MdException;
}
