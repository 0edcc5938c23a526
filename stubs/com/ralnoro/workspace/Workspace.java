package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdFactory;

import java.rmi.RemoteException;

/**
 * Stand-in for the desktop workspace: the metadata connection of the desktop session, which the
 * host sets when it starts.
 */
public class Workspace {

    private static MdFactory mdFactory;

    public static MdFactory getMdFactory() {
        return mdFactory;
    }

    public static void setMdFactory(MdFactory factory) {
        mdFactory = factory;
    }

    /** Tells the user that the metadata server could not be reached. */
    public static void handleRemoteException(RemoteException e) {
        System.err.println("The metadata server cannot be reached: " + e.getMessage());
    }
}
