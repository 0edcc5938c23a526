package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the desktop workspace: helpers of the slowly-changing-dimension (type 2) loader.
 */
public class SCDType2Utilities {

    static final String LOADER_ROLE = "SCDType2Loader";
    static final String XREF_TABLE = "DimensionXrefTable";

    /**
     * Gives a loader (a classifier map with the role SCDType2Loader) with a target table its
     * property DimensionXrefTable, naming the cross-reference table of the dimension: the target
     * table's name and "_XREF". A map that has the property, or another role, is left as it is.
     * The new property is saved with the map's store.
     */
    public static void createDimensionXrefTableProperties(ClassifierMap map) throws RemoteException, MdException {
        List targets = map.getClassifierTargets();
        if (!LOADER_ROLE.equals(map.getTransformRole()) || targets.isEmpty()) {
            return;
        }
        for (Iterator iterator = map.getProperties().iterator(); iterator.hasNext();) {
            if (XREF_TABLE.equals(((Property) iterator.next()).getName())) {
                return;
            }
        }
        MdObjectStore store = map.getObjectStore();
        Property property = (Property) store.getFactory().createComplexMetadataObject(store, XREF_TABLE, "Property", null);
        property.setPropertyName(XREF_TABLE);
        property.setDefaultValue(((DataTable) targets.get(0)).getName() + "_XREF");
        map.getProperties().add(property);
    }
}
