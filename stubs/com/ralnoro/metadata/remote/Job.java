package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a job
 * (a proxy made by MdObjectStore).
 */
public interface Job extends Transformation {

    List getJobActivities() throws RemoteException, MdException;
}
