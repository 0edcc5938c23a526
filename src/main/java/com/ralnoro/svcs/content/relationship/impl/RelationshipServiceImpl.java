/*
 * Exposes the relationship store as a Spring service. Most public methods check their main
 * argument with Spring's Assert, which throws IllegalArgumentException, and then pass the call
 * unchanged to the relationship DAO. The two analyze methods work differently. They resolve the
 * numeric object type of an ObjectIdentity through the object type service, find a support service
 * registered under that type's name, and ask it to compute relationship models. The update variant
 * then writes each model back through the DAO. All three collaborators arrive by setter injection
 * and are read from fields on each call.
 */
package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.cluster.httpinvoker.content.DiscoveredServicesInterface;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.ResourceFilter;
import com.ralnoro.svcs.content.relationship.dao.RelationshipServiceDAO;
import com.ralnoro.svcs.content.relationship.spi.RelationshipSupportService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("relationshipContentService")
@Publishable
@PreAuthorize("isAuthenticated()")
public class RelationshipServiceImpl implements RelationshipService {
    /**
     * Set only through setRelationshipServiceDao. If the class is built outside Spring without
     * that call, this stays null and every DAO-backed method fails with a NullPointerException.
     */
    RelationshipServiceDAO _dao;
    /**
     * Used only by getService, to turn a numeric object type id into an ObjectType whose name keys
     * the support service lookup.
     */
    private ObjectTypeService typeService;
    /** Service lookup for relationship support services */
    private DiscoveredServicesInterface<RelationshipSupportService> relationshipServices;

    @Autowired
    public void setRelationshipServiceDao(RelationshipServiceDAO dao) {
        this._dao = dao;
    }

    /**
     * The qualifier picks the bean named relationshipSupportServices by name, even when other
     * DiscoveredServicesInterface beans exist.
     */
    @Autowired
    public void setRelationshipServices(@Qualifier("relationshipSupportServices") DiscoveredServicesInterface<RelationshipSupportService> services) {
        this.relationshipServices = services;
    }

    @Autowired
    public void setObjectTypeService(ObjectTypeService typeService) {
        this.typeService = typeService;
    }

    @Override
    public Resource getResource(long objectType, String id) throws RelationshipException {

        org.springframework.util.Assert.notNull(objectType);
        org.springframework.util.Assert.notNull(id);

        // Only null is rejected for id, so an empty string still reaches the DAO; createResource
        // below is stricter.
        return _dao.getResource(objectType, id);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public Resource createResource(String label, long objectType, String id) throws RelationshipException, ObjectExistsException {

        org.springframework.util.Assert.notNull(objectType);
        // hasLength rejects both null and the empty string, so id "" throws
        // IllegalArgumentException before the DAO is reached. The label is not checked and may be
        // null.
        org.springframework.util.Assert.hasLength(id);

        return _dao.createResource(label, objectType, id);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public Resource createResource(Resource resource) throws RelationshipException, ObjectExistsException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.createResource(resource);
    }

    @Override
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public void deleteResource(Resource resource) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(resource);

        _dao.deleteResource(resource);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @SASScope
    public boolean addDependentResources(Resource resource, String dependencyType, List<Resource> dependencies) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        // The dependency type and list are passed unchecked, so null or empty values reach the DAO
        // as given. The returned flag comes straight from the DAO.
        return _dao.addDependentResources(resource, dependencyType, dependencies);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @SASScope
    public boolean setDependentResources(Resource resource, String dependencyType, List<Resource> dependencies) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        // This public set operation maps to the DAO's updateDependentResources rather than to an
        // add call.
        return _dao.updateDependentResources(resource, dependencyType, dependencies);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @SASScope
    public boolean removeDependentResources(Resource resource, String dependencyType, List<Resource> dependencies) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.removeDependentResources(resource, dependencyType, dependencies);
    }

    @Override
    public List<Resource> getResourcesByType(long... objectTypes) throws RelationshipException {

        org.springframework.util.Assert.notNull(objectTypes);

        // Assert only rejects a null array. An empty varargs call such as getResourcesByType()
        // passes an empty array to the DAO.
        return _dao.getResourcesByType(objectTypes);
    }

    @SASScope
    public List<Resource> getDependentResourcesByObjectType(Resource resource, long objectType) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.getDependentResourcesByObjectType(resource, objectType);
    }

    @SASScope
    public List<Resource> getDependentResources(Resource resource) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.getDependentResources(resource);
    }

    @SASScope
    public List<Resource> getDependentResourcesByRelationshipType(Resource resource, String depType) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        // depType is not checked, so a null type is forwarded to the DAO's two-argument
        // getDependentResources overload.
        return _dao.getDependentResources(resource, depType);
    }

    @SASScope
    public List<Resource> getUsedByResources(Resource resource) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.getUsedByResources(resource);
    }

    @SASScope
    public List<Resource> getUsedByResourcesByRelType(Resource resource, String depType) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.getUsedByResourcesByDependencyType(resource, depType);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public Resource updateResource(Resource resource) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.updateResource(resource);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @SASScope
    public void removeAllDependentResources(Resource resource) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(resource);

        _dao.removeAllDependentResources(resource);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public RelationshipModel addRelationships(RelationshipModel relationshipModel) throws RelationshipException {

        org.springframework.util.Assert.notNull(relationshipModel);
        return _dao.addRelationships(relationshipModel);
    }

    @Override
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public RelationshipModel replaceRelationships(RelationshipModel relationshipModel) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(relationshipModel);
        return _dao.replaceRelationships(relationshipModel);
    }

    public List<RelationshipModel> analyzeRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(objectIdentity);

        // getService throws an unchecked RuntimeException when the object type id is unknown. It
        // returns null when the type exists but no support service is registered under its name,
        // and only that second case becomes ServiceNotFoundException here.
        RelationshipSupportService supportSvc = getService(objectIdentity.getObjectType());
        if (supportSvc == null) {
            throw new ServiceNotFoundException(RelationshipSupportService.class, objectIdentity.getObjectType());
        }
        // The models are computed by the support service and returned without being stored;
        // analyzeAndUpdateRelationships is the variant that persists them.
        return supportSvc.getRelationships(objectIdentity);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public List<RelationshipModel> analyzeAndUpdateRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(objectIdentity);

        RelationshipSupportService supportSvc = getService(objectIdentity.getObjectType());
        if (supportSvc == null) {
            throw new ServiceNotFoundException(RelationshipSupportService.class, objectIdentity.getObjectType());
        }
        // The DAO is called once per model, in list order. An exception from one model stops the
        // loop, so the models after it are not written, and the list is returned only when every
        // write succeeds. An empty list writes nothing. Calls go straight to the DAO, so the
        // notNull check in replaceRelationships is not applied to each model.
        List<RelationshipModel> models = supportSvc.getRelationships(objectIdentity);
        for (RelationshipModel model : models) {
            _dao.replaceRelationships(model);
        }
        return models;
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public void removeRelationships(Resource resource, String relationshipType, List<Resource> dependencies) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(resource);

        _dao.removeRelationships(resource, relationshipType, dependencies);
    }

    @Override
    public RelationshipModel getRelationships(Resource resource) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.getRelationships(resource);
    }

    public RelationshipModel getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection direction, List<Long> objectType) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        return _dao.getRelationships(resource, relationshipTypes, direction, objectType);
    }

    public List<RelationshipModel> getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection direction, List<Long> objectType, int depth) throws RelationshipException {

        org.springframework.util.Assert.notNull(resource);

        // depth is passed through unvalidated, so zero or negative values are interpreted only by
        // the DAO.
        return _dao.getRelationships(resource, relationshipTypes, direction, objectType, depth);
    }

    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public void removeAllRelationships(Resource resource) throws RelationshipException, ObjectNotFoundException {

        org.springframework.util.Assert.notNull(resource);

        // This uses the same DAO call as removeAllDependentResources, so the two methods have the
        // same effect as written.
        _dao.removeAllDependentResources(resource);
    }

    @SASScope
    private RelationshipSupportService getService(long objectType) {
        org.springframework.util.Assert.notNull(objectType);

        // Identify the object type
        ObjectType type = typeService.getTypeById(objectType);
        if (null == type) {
            // Unknown ids fail here with an unchecked exception rather than
            // ServiceNotFoundException, so callers see it outside their declared throws.
            throw new RuntimeException("Object Type not found: " + objectType);
        }

        // Find the service
        // May be null when no service is registered under this type name; callers must check.
        return relationshipServices.getService(type.getName());
    }

    public List<Resource> getResources(ResourceFilter filter) throws RelationshipException {
        org.springframework.util.Assert.notNull(filter);
        return _dao.getResources(filter);
    }

    public List<RelationshipModel> getRelationships(ResourceFilter resourceFilter, RelationshipFilter relationshipFilter) throws RelationshipException {
        // Only the resource filter is required; a null relationshipFilter is forwarded to the DAO.
        org.springframework.util.Assert.notNull(resourceFilter);

        return _dao.getRelationships(resourceFilter, relationshipFilter);
    }

    public List<RelationshipModel> getRelationships(List<Resource> resources, RelationshipFilter relationshipFilter) throws RelationshipException {
        org.springframework.util.Assert.notNull(resources);

        // resources must be non-null, but relationshipFilter may be null and is forwarded as is.
        return _dao.getRelationships(resources, relationshipFilter);
    }

    public List<RelationshipModel> getRelationships(List<Resource> resources) throws RelationshipException {
        // Unlike the other overloads, this one checks nothing, so a null list goes straight to the
        // DAO.
        return _dao.getRelationships(resources);
    }

    public String getAPIRelationshipsFormatInfo() {
        return _dao.getAPIRelationshipsFormatInfo();
    }

}
