package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a step of a job
 * (a proxy made by MdObjectStore).
 */
public interface TransformationStep extends AbstractTransformation {

    List getTransformations() throws RemoteException, MdException;

    List getSourceTransformations() throws RemoteException, MdException;

    List getTargetTransformations() throws RemoteException, MdException;

    List getConditionActionSets() throws RemoteException, MdException;

    List getActivities() throws RemoteException, MdException;
}
