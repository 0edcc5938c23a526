package com.ralnoro.svcs.content.relationship.client.idmapping;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;

import java.util.List;
import java.util.Map;

/**
 * Maps external ids (foreign keys) to object identities (the platform's keys), per namespace, and
 * records which object owns an external id.
 */
public interface IdMappingService {

    ObjectIdentity getObjectIdentity(ExternalIdentity externalIdentity, String namespace);

    /**
     * @return the identity mapped to the external identity, created when there is none
     */
    ObjectIdentity createObjectIdentity(ExternalIdentity externalIdentity, String namespace);

    Map<ExternalIdentity, ObjectIdentity> getObjectIdentities(List<ExternalIdentity> externalIdentities, String namespace);

    ExternalIdentity getExternalIdentity(ObjectIdentity objectIdentity, String namespace);

    Map<ObjectIdentity, ExternalIdentity> getExternalIdentities(List<ObjectIdentity> objectIdentities, String namespace);

    void deleteExternalIdentity(ExternalIdentity externalIdentity, String namespace) throws ObjectNotFoundException;

    void setOwningObjectIdentity(ExternalIdentity externalIdentity, ObjectIdentity owningObjectIdentity, String namespace) throws ObjectNotFoundException;

    ObjectIdentity getOwningObjectIdentity(ExternalIdentity externalIdentity, String namespace) throws ObjectNotFoundException;

    List<ExternalIdentity> getExternalIdentitiesByOwningObject(ObjectIdentity owningObjectIdentity, String namespace);

    void deleteExternalIdentitiesByOwningObject(ObjectIdentity owningObjectIdentity, String namespace) throws ObjectNotFoundException;
}
