package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the metadata server's desktop client API: a condition-action set
 * (a proxy made by MdObjectStore).
 */
public interface ConditionActionSet extends PrimaryType {

    List getActions() throws RemoteException, MdException;

    Condition getAssociatedCondition() throws RemoteException, MdException;

    ConditionActionSet getPrototypeConditionActionSet() throws RemoteException, MdException;
}
