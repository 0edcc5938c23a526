package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;
import com.ralnoro.svcs.content.relationship.dao.model.MappingObjectExample;
import com.ralnoro.text.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Service API to provide mappings for externalIds (foreign keys) to
 * ObjectIdentities (relationship keys).
 */
@Qualifier("sas.svcs.content.idMapping")
@ServerEnvironment
public class IdMappingServiceDAOImpl implements IdMappingServiceDAO {

    private static final Logger log = Logger.getLogger(IdMappingServiceDAOImpl.class);

    @Autowired
    MappingObjectMapper mapper = null;


    /**
     * Get the ObjectIdentity (relationship key) a mapped external identity (foreign
     * key)
     *
     * @param externalIdentity
     * @return ObjectIdentity or null
     */
    @Override
    @Transactional
    public ObjectIdentity getObjectIdentity(ExternalIdentity externalIdentity, String namespace) {

        MyBatisMappingObject res = null;

        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andExternalIdEqualTo(externalIdentity.getExternalId())
               .andObjectTypeEqualTo(externalIdentity.getObjectType()).andNamespaceEqualTo(namespace);
        List<MyBatisMappingObject> externalResources = mapper.selectByExample(example);
        // Only the first row is used if the external id, type and namespace match several. The
        // identity returned carries the stored object type and the generated internal id.
        if (!externalResources.isEmpty()) {
            res = externalResources.get(0);
            if (null != res) {

                return new ObjectIdentity(res.getObjectType(), res.getId());
            }
        }

        return null;
    }


    /**
     * Insert a new external identity to internal identity mapping
     *
     * @param externalIdentity
     * @param namespace
     */
    @Override
    @Transactional
    public ObjectIdentity createObjectIdentity(ExternalIdentity externalIdentity, String namespace) {

        // A null or empty external id fails here with IllegalArgumentException before any query,
        // so no mapping with a blank key is ever created.
        Assert.hasLength(externalIdentity.getExternalId());

        MyBatisMappingObject res = null;

        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andExternalIdEqualTo(externalIdentity.getExternalId())
               .andObjectTypeEqualTo(externalIdentity.getObjectType()).andNamespaceEqualTo(namespace);
        List<MyBatisMappingObject> externalResources = mapper.selectByExample(example);
        // Get-or-create: an existing mapping for the same external id, type and namespace is
        // returned as is instead of inserting a second one.
        if (externalResources.isEmpty()) {
            // The internal id is a random UUID string, and the object type is copied from the
            // external identity, so both sides share one type.
            UUID objectId = getUUID();

            res = new MyBatisMappingObject();
            res.setExternalId(externalIdentity.getExternalId());
            res.setObjectType(externalIdentity.getObjectType());
            res.setId(objectId.toString());
            res.setNamespace(namespace);

            int rows = mapper.insert(res);
            // An insert that reports zero rows becomes a RuntimeException, so a caller never
            // receives an identity that was not stored.
            if (0 == rows) {
                throw new RuntimeException(Message.format(RB.getString("IdMappingServiceDAOImpl.UnableToCreateNewMappingId.fmt"),
                                                          externalIdentity.getExternalId(), namespace));
            }

        } else {
            res = externalResources.get(0);
        }

        if (null != res) {

            return new ObjectIdentity(res.getObjectType(), res.getId());
        }

        throw new RuntimeException(Message.format(RB.getString("IdMappingServiceDAOImpl.UnableToReturnMappingId.fmt"),
                                                  externalIdentity.getExternalId(), namespace));
    }


    /**
     * Creates a unique UUID. Checks for duplicates and regenerates if needed
     */
    private UUID getUUID() {

        UUID uuid = UUID.randomUUID();

        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andIdEqualTo(uuid.toString());

        // The id is checked against every stored row regardless of namespace or type. On a hit a
        // new UUID is drawn by calling this method again.
        int count = mapper.countByExample(example);
        if (count != 0) {
            uuid = getUUID();
        }

        return uuid;

    }


    /**
     * Get the internal identities for a list of external identities
     *
     * @param externalIdentities
     * @param namespace
     * @return a map of the external identity (key) to the object identity
     *         (value) or null if not found
     */
    @Override
    public Map<ExternalIdentity, ObjectIdentity> getObjectIdentities(List<ExternalIdentity> externalIdentities,
                                                                     String namespace) {
        // Every input identity becomes a key. An unmapped one maps to null, and a RuntimeException
        // from one lookup reaches the caller, so that a failure is not taken for an unmapped
        // identity. Equal identities in the list end up as one key.
        Map<ExternalIdentity, ObjectIdentity> returnMap = new HashMap<>();

        for (ExternalIdentity extId : externalIdentities) {
            ObjectIdentity obj = this.getObjectIdentity(extId, namespace);
            returnMap.put(extId, obj);
        }
        return returnMap;
    }


    /**
     * Delete the mapping for the external identity to an internal identity
     *
     * @param externalIdentity
     * @param namespace
     * @throws ObjectNotFoundException
     */
    @Override
    @Transactional
    public void deleteExternalIdentity(ExternalIdentity externalIdentity, String namespace) throws ObjectNotFoundException {


        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andExternalIdEqualTo(externalIdentity.getExternalId())
               .andObjectTypeEqualTo(externalIdentity.getObjectType()).andNamespaceEqualTo(namespace);
        // Every row matching the triple is removed. ObjectNotFoundException is thrown only when
        // nothing was deleted.
        int row = mapper.deleteByExample(example);
        if (0 == row) {
            log.debug("Record for " + namespace + ":" + externalIdentity.getExternalId() + " not found for delete.");
            throw new ObjectNotFoundException(Message.format(RB.getString("IdMappingServiceDAOImpl.ObjectNotFound.fmt"),
                                                             namespace), externalIdentity.getExternalId());
        }

    }

    /**
     * Get the external identity for a given object identity
     *
     * @param objectIdentity
     * @return the external identity or null
     */
    @Override
    public ExternalIdentity getExternalIdentity(ObjectIdentity objectIdentity, String namespace) {
        MyBatisMappingObject res = null;

        MappingObjectExample example = new MappingObjectExample();
        // Reverse lookup on internal id, object type and namespace. The first row wins, and null
        // is returned when there is none.
        example.createCriteria().andIdEqualTo(objectIdentity.getId())
               .andObjectTypeEqualTo(objectIdentity.getObjectType()).andNamespaceEqualTo(namespace);

        List<MyBatisMappingObject> mappingObjects = mapper.selectByExample(example);
        if (!mappingObjects.isEmpty()) {
            res = mappingObjects.get(0);
        }

        if (null != res) {

            return new ExternalIdentity(res.getObjectType(), res.getExternalId());
        }

        return null;
    }



    /**
     * Gets a map of the object identities to the mapped external identity (foreign
     * key)
     *
     * @param objectIdentities
     * @param namespace
     */
    @Override
    @Transactional
    public Map<ObjectIdentity, ExternalIdentity> getExternalIdentities(List<ObjectIdentity> objectIdentities, String namespace) {

        // As in getObjectIdentities, a failing lookup is not caught here and aborts the whole
        // call. Unmapped identities map to null.
        Map<ObjectIdentity, ExternalIdentity> returnMap = new HashMap<>();

        for (ObjectIdentity objId : objectIdentities) {
            ExternalIdentity extId = this.getExternalIdentity(objId, namespace);

            returnMap.put(objId, extId);
        }

        return returnMap;
    }



    /**
     * Assigns an owner to the external ID
     *
     * @param externalIdentity
     * @param owningObjectId
     * @param namespace
     * @throws ObjectNotFoundException
     */
    @Override
    @Transactional
    public void setOwningObjectIdentity(ExternalIdentity externalIdentity, ObjectIdentity owningObjectId,
                                        String namespace)
        throws ObjectNotFoundException {

        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andExternalIdEqualTo(externalIdentity.getExternalId())
               .andObjectTypeEqualTo(externalIdentity.getObjectType()).andNamespaceEqualTo(namespace);
        // The mapping must already exist; it is never created here.
        List<MyBatisMappingObject> records = mapper.selectByExample(example);
        if (records.isEmpty()) {
            log.debug("Record for " + namespace + ":" + externalIdentity.getExternalId() + " not found.");
            throw new ObjectNotFoundException(Message.format(RB.getString("IdMappingServiceDAOImpl.ObjectNotFound.fmt"),
                                                             namespace), externalIdentity.getExternalId());
        }

        MyBatisMappingObject record = records.get(0);
        record.setOwningId(owningObjectId.getId());
        record.setOwningObjectType(owningObjectId.getObjectType());

        // The update is keyed on the internal id of the first matching row. The selective update
        // writes only the record's non-null fields, which include the new owner id and type.
        MappingObjectExample example2 = new MappingObjectExample();
        example2.createCriteria().andIdEqualTo(record.getId());

        int rows = mapper.updateByExampleSelective(record, example2);
        if (0 == rows) {
            throw new RuntimeException(Message.format(RB.getString("IdMappingServiceDAOImpl.UpdateOwningObjectIdentity.fmt"),
                                                      externalIdentity.getExternalId(), namespace));
        }

    }

    /**
     * Gets the internal owner id for the external ID
     *
     * @param externalIdentity
     * @param namespace
     * @throws ObjectNotFoundException
     */
    @Override
    public ObjectIdentity getOwningObjectIdentity(ExternalIdentity externalIdentity, String namespace)
        throws ObjectNotFoundException {

        ObjectIdentity objId = null;

        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andExternalIdEqualTo(externalIdentity.getExternalId())
               .andObjectTypeEqualTo(externalIdentity.getObjectType()).andNamespaceEqualTo(namespace);
        List<MyBatisMappingObject> externalResources = mapper.selectByExample(example);
        if (externalResources.isEmpty()) {
            throw new ObjectNotFoundException(Message.format(RB.getString("IdMappingServiceDAOImpl.ObjectNotFound.fmt"),
                                                             namespace), externalIdentity.getExternalId());
        }

        // Assign the owning object ID
        MyBatisMappingObject record = externalResources.get(0);
        Long objectType = record.getOwningObjectType();
        String objectId = record.getOwningId();

        // A null or empty owning id means no owner and yields null. ObjectNotFoundException is
        // reserved for a missing mapping.
        if (null != objectId && !objectId.isEmpty()) {

            objId = new ObjectIdentity(objectType, objectId);
        }

        return objId;
    }

    /**
     * Gets the external IDs owned by object
     *
     * @param owningObjectId
     * @param namespace
     */
    @Override
    public List<ExternalIdentity> getExternalIdentitiesByOwningObject(ObjectIdentity owningObjectId, String namespace) {

        List<ExternalIdentity> returnList = new ArrayList<>();

        MappingObjectExample example = new MappingObjectExample();
        // Matches on owner id, owner type and namespace. Returns an empty list, not null, when
        // nothing is owned.
        example.createCriteria().andOwningIdEqualTo(owningObjectId.getId())
               .andOwningObjectTypeEqualTo(owningObjectId.getObjectType()).andNamespaceEqualTo(namespace);
        List<MyBatisMappingObject> records = mapper.selectByExample(example);

        for (MyBatisMappingObject record : records) {
            ExternalIdentity extId = new ExternalIdentity(record.getObjectType(), record.getExternalId());
            returnList.add(extId);
        }


        return returnList;
    }

    /**
     * Deletes the external IDs belonging to the given owner
     *
     * @param owningObjectId
     * @param namespace
     * @throws ObjectNotFoundException
     */
    @Override
    @Transactional
    public void deleteExternalIdentitiesByOwningObject(ObjectIdentity owningObjectId, String namespace)
        throws ObjectNotFoundException {

        MappingObjectExample example = new MappingObjectExample();
        example.createCriteria().andOwningIdEqualTo(owningObjectId.getId())
               .andOwningObjectTypeEqualTo(owningObjectId.getObjectType()).andNamespaceEqualTo(namespace);

        // Removes every mapping owned by the object. Zero deleted rows is reported as
        // ObjectNotFoundException rather than treated as success.
        int rows = mapper.deleteByExample(example);
        if (0 == rows) {
            log.debug("Records for " + namespace + ":" + owningObjectId.getId() + " not found for delete.");
            throw new ObjectNotFoundException(Message.format(RB.getString("IdMappingServiceDAOImpl.OwningObjectNotFound.fmt"),
                                                             namespace), owningObjectId.getId());
        }
        log.debug("Removed" + rows + " objects owned by " + owningObjectId.getId());

    }

}
