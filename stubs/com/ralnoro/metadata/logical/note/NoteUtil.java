package com.ralnoro.metadata.logical.note;

import com.ralnoro.metadata.logical.common.PrivateObjectImportUtility;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Stand-in for the desktop host's note plug-in: the notes an object depends on.
 */
public class NoteUtil {

    /** The logical objects of the object's notes. */
    public static List getDependentNotes(Root object) throws RemoteException, MdException {
        return PrivateObjectImportUtility.getLogicalObjects(object.getNotes());
    }
}
