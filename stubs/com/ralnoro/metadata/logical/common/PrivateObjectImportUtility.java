package com.ralnoro.metadata.logical.common;

import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.SimpleLogicalObjectInterface;
import com.ralnoro.metadata.logical.library.LibraryConnectionType;
import com.ralnoro.metadata.logical.server.AppServerConnectionType;
import com.ralnoro.metadata.logical.table.TableConnectionType;
import com.ralnoro.metadata.promotion.ConnectionPointInterface;
import com.ralnoro.metadata.promotion.ExportOperationInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.remote.AbstractPrompt;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.ServiceException;
import com.ralnoro.stubs.promotion.ObjectType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the desktop host's shared import helpers: prompts (their connection types, their
 * values after an import, the objects they use) and the logical object of a metadata object.
 */
public class PrivateObjectImportUtility {

    /** Connection types of the objects that prompt values name. */
    private static final Class[] PROMPT_CONNECTION_TYPES =
        { AppServerConnectionType.class, LibraryConnectionType.class, TableConnectionType.class };

    /** The types followed by the prompt connection types that they lack. */
    public static Class[] appendPromptConnectionTypes(Class[] types) {
        List all = new ArrayList(Arrays.asList(types));
        for (int i = 0; i < PROMPT_CONNECTION_TYPES.length; i++) {
            if (!all.contains(PROMPT_CONNECTION_TYPES[i])) {
                all.add(PROMPT_CONNECTION_TYPES[i]);
            }
        }
        return (Class[]) all.toArray(new Class[all.size()]);
    }

    /**
     * A prompt of the object whose default value names an object by the id of a connection point
     * gets the id of that point's target (the change is saved with the object's store).
     */
    public static void updatePromptsForImportChanges(ImportOperationInterface operation, Root object)
        throws RemoteException, MdException {
        for (Iterator prompts = object.getPrompts().iterator(); prompts.hasNext();) {
            AbstractPrompt prompt = (AbstractPrompt) prompts.next();
            ConnectionPointInterface point = operation.getConnectionManager().getConnection(prompt.getDefaultValue());
            if (point != null && point.getTargetID() != null) {
                prompt.setDefaultValue(point.getTargetID());
            }
        }
    }

    /** The logical objects that the prompts of the object take their values from or refer to. */
    public static List getLogicalObjectsUsedByPrompts(ExportOperationInterface operation, Root object)
        throws RemoteException, MdException, ServiceException {
        List used = new ArrayList();
        for (Iterator prompts = object.getPrompts().iterator(); prompts.hasNext();) {
            AbstractPrompt prompt = (AbstractPrompt) prompts.next();
            used.addAll(getLogicalObjects(prompt.getValueSources()));
            used.addAll(getLogicalObjects(prompt.getReferencedPrompts()));
        }
        return used;
    }

    /** The logical objects of those metadata objects that have one. */
    public static List getLogicalObjects(List objects) throws RemoteException {
        List logicalObjects = new ArrayList();
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            SimpleLogicalObjectInterface logical = getLogicalFromJOMAObject((CMetadata) iterator.next());
            if (logical != null) {
                logicalObjects.add(logical);
            }
        }
        return logicalObjects;
    }

    /** The logical object of a metadata object; null for an object with no public type. */
    public static SimpleLogicalObjectInterface getLogicalFromJOMAObject(CMetadata object) throws RemoteException {
        if (!(object instanceof PrimaryType) || ((PrimaryType) object).getPublicType().length() == 0) {
            return null;
        }
        PrimaryType primary = (PrimaryType) object;
        return new Factory().createLogicalObject(primary, new ObjectType(primary.getPublicType(), primary.getCMetadataType()));
    }
}
