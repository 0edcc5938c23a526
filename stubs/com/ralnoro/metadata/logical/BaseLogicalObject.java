package com.ralnoro.metadata.logical;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;

/**
 * Stand-in for the desktop host's logical-type API: the base of logical objects, made from a
 * metadata object (its id, name and "UsageVersion" attribute, "major.minor", are read once).
 */
public class BaseLogicalObject implements SimpleLogicalObjectInterface {

    private final String id;
    private String name;
    private final TypeInterface type;
    private final UsageVersion usageVersion;

    public BaseLogicalObject(PrimaryType object, TypeInterface type, Factory factory) throws RemoteException {
        this.id = object.getId();
        this.name = object.getName();
        this.type = type;
        String[] version = MdObjectStore.metadataObject(object).get("UsageVersion").split("\\.");
        usageVersion = version.length == 2
            ? new UsageVersion(Integer.parseInt(version[0]), Integer.parseInt(version[1])) : null;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TypeInterface getTypeInterface() {
        return type;
    }

    /** The object's usage version; null when the metadata has none. */
    public UsageVersion getUsageVersion() {
        return usageVersion;
    }

    /** The versions a subclass migrates from and to; the stand-in host migrates nothing. */
    protected void setCompatibility(UsageVersion failedMigration, UsageVersion current) {
    }

    /** Renames the logical object (the host asks isRenameAllowed first). */
    public void rename(String newName, OperationUserInteractionInterface opUI) throws LogicalTypeException {
        name = newName;
    }

    public boolean isExportAllowed() throws LogicalTypeException {
        return true;
    }

    public boolean isRenameAllowed() throws LogicalTypeException {
        return true;
    }

    public String toString() {
        return type.getPublicType() + " " + name + " (" + id + ")";
    }
}
