package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: the activity of a job, holding its steps
 * (a proxy made by MdObjectStore).
 */
public interface TransformationActivity extends PrimaryType {

    List getSteps() throws RemoteException, MdException;

    List getJobs() throws RemoteException, MdException;
}
