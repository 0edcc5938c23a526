package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.logical.generatedtransform.GeneratedTransform;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Prototype;

import java.rmi.RemoteException;

/**
 * Stand-in for the desktop host's logical-type API: the factory that creates logical objects (and
 * is handed to their constructors; the stand-in's objects do not use it). Of the registered
 * logical types the stand-in knows the generated transform; other objects get the base class.
 */
public class Factory {

    public BaseLogicalObject createLogicalObject(PrimaryType object, TypeInterface type) throws RemoteException {
        return "GeneratedTransform".equals(type.getPublicType())
            ? new GeneratedTransform((Prototype) object, type, this) : new BaseLogicalObject(object, type, this);
    }
}
