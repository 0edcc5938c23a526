package com.ralnoro.metadata.logical.document;

import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the desktop host's document plug-in: the documents an object depends on.
 */
public class DocumentUtil {

    /** The logical objects of the object's documents. */
    public static List getDependentDocuments(Root object) throws RemoteException, MdException {
        return PrivateObjectImportUtility.getLogicalObjects(object.getDocuments());
    }
}
