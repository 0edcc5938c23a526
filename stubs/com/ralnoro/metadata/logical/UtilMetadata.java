package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.remote.PrimaryType;

import java.rmi.RemoteException;

/**
 * Stand-in for the desktop host's logical-type API: metadata helpers.
 */
public class UtilMetadata {

    /** Sets the public type of the object (saved with its store). */
    public static void setPublicType(PrimaryType object, String publicType) throws RemoteException {
        object.setPublicType(publicType);
    }
}
