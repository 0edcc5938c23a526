package com.ralnoro.metadata.logical.job;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.TransformationStep;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the job plug-ins.
 */
public class JobUtil {

    /**
     * Returns the generated transform that a step runs: the prototype, in the foundation repository,
     * whose "Class" property has the default value (the transform's GUID) of the step's own "Class"
     * property.
     *
     * @param mdStep the step, read in an object store.
     * @return the prototype, in the step's store; null when the step has no "Class" property or no
     *         prototype has its GUID.
     */
    public static Prototype getGeneratedTransform(TransformationStep mdStep) throws RemoteException, MdException
    {
        for (Iterator iterator = mdStep.getProperties().iterator(); iterator.hasNext();)
        {
            Property prop = (Property) iterator.next();
            if ("Class".equals(prop.getName()))
            {
                MdObjectStore mdStore = mdStep.getObjectStore();
                String options = "<XMLSELECT search=\"*[Properties/*[@Name='Class' and @DefaultValue='"
                    + prop.getDefaultValue() + "']]\"/>";
                List prototypes = mdStore.getFactory().getOMIUtil().getMetadataObjectsSubset(mdStore,
                    mdStore.getFactory().getOMIUtil().getFoundationReposID(), "Prototype", 268435852, options, false);
                return prototypes.isEmpty() ? null : (Prototype) prototypes.get(0);
            }
        }
        return null;
    }
}
