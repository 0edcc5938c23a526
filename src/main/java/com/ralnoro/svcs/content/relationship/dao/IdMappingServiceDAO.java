package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;

import java.util.List;
import java.util.Map;

/**
 * Service API to provide mappings for externalIds (foreign keys) to
 * ObjectIdentities (SCS keys).
 */
public interface IdMappingServiceDAO {


    /**
     * Get the ObjectIdentity (SCS key) a mapped external identity (foreign key)
     *
     * @param externalIdentity
     * @return ObjectIdentity or null
     */
    public ObjectIdentity getObjectIdentity(ExternalIdentity externalIdentity, String namespace);

    /**
     * Insert a new external identity to internal identity mapping
     *
     * @param externalIdentity
     * @param namespace
     */
    public ObjectIdentity createObjectIdentity(ExternalIdentity externalIdentity, String namespace);


    /**
     * Get the internal identities for a list of external identities
     *
     * @param externalIdentities
     * @param namespace
     * @return a map of the external identity (key) to the object identity (value) or null if not found
     */
    public Map<ExternalIdentity, ObjectIdentity> getObjectIdentities(List<ExternalIdentity> externalIdentities, String namespace);

    /**
     * Get the ExternalIdentity (foreign key) for a given ObjectIdentity
     *
     * @param objectIdentity
     * @return the external identity or null
     */
    public ExternalIdentity getExternalIdentity(ObjectIdentity objectIdentity, String namespace);

    /**
     * Get external identity mappings for a list of object identities
     *
     * @param objectIdentities
     * @param namespace
     */
    public Map<ObjectIdentity, ExternalIdentity> getExternalIdentities(List<ObjectIdentity> objectIdentities, String namespace);

    /**
     * Delete the mapping for the external identity to an internal identity
     *
     * @param externalIdentity
     * @param namespace
     * @throws ObjectNotFoundException
     */
    public void deleteExternalIdentity(ExternalIdentity externalIdentity, String namespace) throws ObjectNotFoundException;

    /**
     * Assigns an owner to the external ID
     *
     * @param extId
     * @param objId
     * @param namespace
     * @throws ObjectNotFoundException
     */
    public void setOwningObjectIdentity(ExternalIdentity extId, ObjectIdentity objId, String namespace)
        throws ObjectNotFoundException;

    /**
     * Gets the internal owner id for the external ID
     *
     * @param extId
     * @param namespace
     * @throws ObjectNotFoundException
     */
    public ObjectIdentity getOwningObjectIdentity(ExternalIdentity extId, String namespace)
        throws ObjectNotFoundException;

    /**
     * Gets the external IDs owned by object
     *
     * @param objId
     * @param namespace
     */
    public List<ExternalIdentity> getExternalIdentitiesByOwningObject(ObjectIdentity objId, String namespace);

    /**
     * Deletes the external IDs belonging to the given owner
     *
     * @param objId
     * @param namespace
     * @throws ObjectNotFoundException
     */
    public void deleteExternalIdentitiesByOwningObject(ObjectIdentity objId, String namespace)
        throws ObjectNotFoundException;
}
