package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.Prototype;

import java.rmi.RemoteException;

/**
 * Stand-in for the desktop administration tool's transform editor: keeps the name and description
 * shown in a generated transform's definition in step with its prototype. The stand-in's
 * prototypes hold no separate definition: their name is the one staged on the prototype, saved
 * with its store, so there is nothing more to write.
 */
public class TransformManager {

    public static void updateTransformNameAndDescription(Prototype prototype) throws RemoteException {
    }
}
