/*
 * Maps external identities to object identities within a namespace, and records which object owns
 * an external identity. Each method checks its arguments with Spring's Assert, which throws
 * IllegalArgumentException on null. It then passes them unchanged to the injected
 * IdMappingServiceDAO and returns that result. The DAO is the only state held.
 */
package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;
import com.ralnoro.svcs.content.relationship.client.idmapping.IdMappingService;
import com.ralnoro.svcs.content.relationship.dao.IdMappingServiceDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Publishable
@Service("idMappingService")
@PreAuthorize("isAuthenticated()")
public class IdMappingServiceImpl implements IdMappingService {
    
    /**
     * Set by setter injection and null until setMappingObjectServiceDAO runs, so any call made
     * before then fails with a NullPointerException after the argument checks.
     */
    IdMappingServiceDAO _dao;

    @Autowired
    public void setMappingObjectServiceDAO(IdMappingServiceDAO dao) {
        this._dao = dao;
    }
    
    
    @Override
    public ObjectIdentity getObjectIdentity(ExternalIdentity externalIdentity, String namespace) {
        // Both checks run before the DAO is touched, so a null argument fails here and never
        // reaches the database layer.
        Assert.notNull(externalIdentity);
        Assert.notNull(namespace);
        
        return _dao.getObjectIdentity(externalIdentity, namespace);
    }

    @Override
    public ObjectIdentity createObjectIdentity(final ExternalIdentity externalIdentity, final String namespace) {
        Assert.notNull(externalIdentity);
        Assert.notNull(namespace);

        return this._dao.createObjectIdentity(externalIdentity, namespace);
    }

    /**
     * Only the list reference is checked; null elements inside it and an empty list pass straight
     * to the DAO.
     */
    public Map<ExternalIdentity, ObjectIdentity> getObjectIdentities(final List<ExternalIdentity> externalIdentities, final String namespace) {
        Assert.notNull(externalIdentities);
        Assert.notNull(namespace);

        return this._dao.getObjectIdentities(externalIdentities, namespace);
    }
    
    @Override
    public ExternalIdentity getExternalIdentity(final ObjectIdentity objectIdentity, final String namespace) {
        Assert.notNull(objectIdentity);
        Assert.notNull(namespace);

        return this._dao.getExternalIdentity(objectIdentity, namespace);
    }

    /**
     * Reverse of getObjectIdentities, under the same rule: a null list is rejected and its
     * elements are not checked.
     */
    public Map<ObjectIdentity, ExternalIdentity> getExternalIdentities(final List<ObjectIdentity> objectIdentities, final String namespace) {
        Assert.notNull(objectIdentities);
        Assert.notNull(namespace);

        return this._dao.getExternalIdentities(objectIdentities, namespace);
    }

    /**
     * ObjectNotFoundException comes from the DAO and propagates unchanged; this layer neither
     * catches nor translates it.
     */
    @Override
    public void deleteExternalIdentity(final ExternalIdentity externalIdentity, final String namespace) throws ObjectNotFoundException {
        Assert.notNull(externalIdentity);
        Assert.notNull(namespace);

        this._dao.deleteExternalIdentity(externalIdentity, namespace);
    }
    
    
    /**
     * All three arguments are required, so ownership cannot be cleared by passing a null owner.
     */
    public void setOwningObjectIdentity(final ExternalIdentity externalIdentity, final ObjectIdentity owningObjectIdentity, final String namespace) throws ObjectNotFoundException {
        Assert.notNull(externalIdentity);
        Assert.notNull(owningObjectIdentity);
        Assert.notNull(namespace);

        this._dao.setOwningObjectIdentity(externalIdentity, owningObjectIdentity, namespace);
    }

    public ObjectIdentity getOwningObjectIdentity(final ExternalIdentity externalIdentity, final String namespace) throws ObjectNotFoundException {
        Assert.notNull(externalIdentity);
        Assert.notNull(namespace);

        return this._dao.getOwningObjectIdentity(externalIdentity, namespace);
    }

    /**
     * The owner and namespace are required; what comes back for an owner with no mappings is left
     * to the DAO.
     */
    public List<ExternalIdentity> getExternalIdentitiesByOwningObject(final ObjectIdentity owningObjectIdentity, final String namespace) {
        Assert.notNull(owningObjectIdentity);
        Assert.notNull(namespace);

        return this._dao.getExternalIdentitiesByOwningObject(owningObjectIdentity, namespace);
    }
    

    /**
     * Deletes every external identity tied to the owner in one DAO call, and any
     * ObjectNotFoundException from the DAO reaches the caller.
     */
    public void deleteExternalIdentitiesByOwningObject(final ObjectIdentity owningObjectIdentity, final String namespace) throws ObjectNotFoundException {
        Assert.notNull(owningObjectIdentity);
        Assert.notNull(namespace);

        this._dao.deleteExternalIdentitiesByOwningObject(owningObjectIdentity, namespace);
    }
}
