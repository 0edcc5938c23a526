/*
 * Represents a generated transformation as a logical object backed by a Prototype, and gates
 * export and rename on its usage version. An object whose usage version encodes below
 * CURRENT_VERSION can be neither exported nor renamed; otherwise the base class decides. Renaming
 * runs the base rename first. Then, only when the name really changed, it writes the name into the
 * prototype's transform node through a short-lived object store.
 */
package com.ralnoro.metadata.logical.generatedtransform;

import com.ralnoro.metadata.logical.BaseLogicalObject;
import com.ralnoro.metadata.logical.Factory;
import com.ralnoro.metadata.logical.LogicalTypeException;
import com.ralnoro.metadata.logical.OperationUserInteractionInterface;
import com.ralnoro.metadata.logical.TypeInterface;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
* An implementation of a LogicalObjectInterface for a
* generated transformation object.
*/
public class GeneratedTransform extends BaseLogicalObject
{
    /**
     * Versions are compared through encode(), and any usage version that encodes lower than this
     * one counts as out of date in isExportAllowed and isRenameAllowed.
     */
    public static final UsageVersion CURRENT_VERSION = new UsageVersion(1, 0);
    public static final UsageVersion FAILED_MIGRATION_VERSION = new UsageVersion(0, 5);

    public GeneratedTransform(Prototype mdoGeneratedTransform, TypeInterface type, Factory factory)
        throws RemoteException
    {
        super(mdoGeneratedTransform, type, factory);
        // Registers the version range with the base class, from the failed-migration version up to
        // the current one.
        setCompatibility(FAILED_MIGRATION_VERSION, CURRENT_VERSION);
    }

    public void rename(String name, OperationUserInteractionInterface opUI)
        throws LogicalTypeException
    {
        // Read before super.rename so that the check below compares against the name as it was.
        String oldName = getName();
        super.rename(name, opUI);

        // A null old name counts as a change, so the prototype update also runs when no name was
        // set before.
        if (oldName == null || oldName.equals(name) == false)
	    {
            // Unlike most transformations, the <TR> node under prototype
            // does not have an associated Label. Generated Transformations
            // get their name from the prototype. So in case creating a new
            // <TR> is not an option, we change the name in TR using update.
            try
            {
                com.ralnoro.metadata.remote.MdFactory factory = Workspace.getMdFactory();
                // The store is tagged with this object's ID and disposed in the finally block even
                // when loading or updating fails.
                MdObjectStore mdStore = factory.createObjectStore(null, "GeneratedTransform:rename:" + getID());
                try
                {
                    // The prototype is loaded by this object's ID, with the name getName() returns
                    // once the base rename has run.
                    Prototype oPrototype = (Prototype) mdStore.getFactory().createComplexMetadataObject(mdStore, getName(), getTypeInterface().getMetadataType(), getID());
                    TransformManager.updateTransformNameAndDescription(oPrototype);
                    oPrototype.updateMetadataAll();
                }
                catch(MdException mde)
                {
                    // Metadata write failures are shown to the user and not thrown, so rename
                    // returns normally and the base rename stays in effect.
                    MessageUtil.displayMetadataExceptionMessage(mde, "Writing");
                }
                finally
                {
                    mdStore.dispose();
                }
            }
            catch(RemoteException re)
            {
                // Remote failures, including failure to create the store, go to the workspace
                // handler and are not rethrown either.
                Workspace.handleRemoteException(re);
            }
    	}
    }

    public boolean isExportAllowed() throws LogicalTypeException
    {
        // We do not allow export of out of date Generated Transformations.
        boolean exportAllowed = true;
        UsageVersion uv = getUsageVersion();
        if (uv != null)
        {
            // When there is no usage version this check is skipped, and only the base class
            // decides.
            if (uv.encode() < CURRENT_VERSION.encode())
            {
                exportAllowed = false;
            }
        }
        // The base class is consulted only when the version check passed, so an out-of-date object
        // is refused whatever the base class would say.
        if (exportAllowed)
            exportAllowed = super.isExportAllowed();

        return exportAllowed;
    }

	public boolean isRenameAllowed() throws LogicalTypeException 
	{
		boolean renameAllowed = true;
		UsageVersion uv = getUsageVersion();
		if (uv != null)
	    {
			// Same rule as export: a usage version that encodes below CURRENT_VERSION blocks
			// renaming before the base class is asked.
			if (uv.encode() < CURRENT_VERSION.encode())
			{
			    renameAllowed = false;
			}
	    }
		if (renameAllowed)
			renameAllowed = super.isRenameAllowed();
		
		return renameAllowed;
	}
}
