package com.ralnoro.svcs.content.lifecycle.spi;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ValidationException;
import com.ralnoro.svcs.content.lifecycle.client.OperationName;

import java.util.List;

/**
 * Copies, moves, renames and deletes the objects of the types it serves.
 */
public interface LifecycleSupportService {

    /**
     * @return the operations offered for objects of the type
     */
    List<OperationName> getSupportedOperations(long objectType) throws ObjectNotFoundException;

    ContentObjectDescriptor copyObject(ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException, ObjectExistsException;

    /**
     * @return whether the object was deleted
     */
    boolean deleteObject(ObjectIdentity identity) throws ObjectNotFoundException;

    boolean moveObject(ObjectIdentity objectIdentity, Folder destination) throws ObjectNotFoundException, ObjectExistsException;

    boolean renameObject(ObjectIdentity identity, String newName) throws ObjectNotFoundException, ObjectExistsException, ValidationException;
}
