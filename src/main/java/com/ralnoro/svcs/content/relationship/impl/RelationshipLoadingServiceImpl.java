/*
 * Loads relationship data into the relationship store and prunes stored resources whose content
 * objects no longer exist. Callers can name one object, a list of identities, a search filter, or
 * every object type; each path resolves a per-type RelationshipSupportService, asks it for
 * RelationshipModels, merges those with stored relationships where needed, and writes them through
 * RelationshipService.replaceRelationships. The shared supportServiceCache records which type ids
 * have a support service, including types that have none. exclusionCache only affects
 * loadAllRelationships. The batch entry points stamp a LoadReport with submitted and completed
 * dates around the work and add each processed subject with its relationship count.
 */
package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.cluster.httpinvoker.content.DiscoveredServicesInterface;
import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ObjectIdentityUtils;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentException;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.lookup.client.LookupService;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.RelationshipUtil;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.loading.LoadReport;
import com.ralnoro.svcs.content.relationship.client.loading.RelationshipLoadingService;
import com.ralnoro.svcs.content.relationship.dao.RelationshipServiceDAO;
import com.ralnoro.svcs.content.relationship.spi.RelationshipSupportService;
import com.ralnoro.svcs.content.search.client.SearchService;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Provides the base implementation for the relationship analysis and loading
 * service.
 *
 */
@Service("relationshipLoadingService")
@Publishable
@PreAuthorize("isAuthenticated()")
public class RelationshipLoadingServiceImpl implements RelationshipLoadingService {
    private static final Logger logger = Logger.getLogger(RelationshipLoadingServiceImpl.class);
    /**
     * Used only by initializeRepository, which removes every stored resource through it.
     */
    @Autowired
    private RelationshipServiceDAO dao;
    private LookupService lookupService;
    private ObjectTypeService objectTypeService;
    private RelationshipService relationshipService;
    private SearchService searchService;
    /**
     * Resolves a support service from an object type name; getService is its only caller, and its
     * results are cached in supportServiceCache.
     */
    private DiscoveredServicesInterface<RelationshipSupportService> relationshipServices;
    /**
     * Maps a type id to its support service and may hold null for a type with no service, so
     * getService uses containsKey to tell "checked, none found" from "not yet checked". Entries
     * are never removed, so a service that becomes available after its type was cached as null is
     * not seen by this instance.
     */
    private Map<Long, RelationshipSupportService> supportServiceCache = new HashMap<Long, RelationshipSupportService>();
    /**
     * Type names that loadAllRelationships skips entirely; names are matched exactly against
     * ObjectType.getName() and the set is filled only in the constructor.
     */
    private Set<String> exclusionCache = new HashSet<String>();

    /**
     * Creates an instance of the service.
     */
    public RelationshipLoadingServiceImpl() {
        super();
        // containers
        exclusionCache.add("Unknown");
        exclusionCache.add("RootFolder");
        exclusionCache.add("Folder");
        exclusionCache.add("Folder.Virtual");

        // service containers
        exclusionCache.add("Login");

        // shared metadata objects
        exclusionCache.add("Column");
        exclusionCache.add("Dimension");
        exclusionCache.add("Level");
        exclusionCache.add("Hierarchy");
        exclusionCache.add("Measure");
        exclusionCache.add("CalculatedMeasure");
    }

    // Spring property setter methods

    /**
     * Sets the lookup service.
     *
     * @param service
     *            The object identity lookup service.
     */
    @Autowired
    public void setLookupService(final LookupService service) {
        lookupService = service;
    }

    /**
     * Sets the object type service.
     *
     * @param service
     *            The object type lookup service.
     */
    @Autowired
    public void setObjectTypeService(final ObjectTypeService service) {
        objectTypeService = service;
    }

    /**
     * Sets the relationship service.
     *
     * @param service
     *            The relationship service.
     */
    @Autowired
    public void setRelationshipService(final RelationshipService service) {
        relationshipService = service;
    }

    /**
     * Sets the search service.
     *
     * @param service
     *            The content search service.
     */
    @Autowired
    public void setSearchService(final SearchService service) {
        searchService = service;
    }

    /**
     * Sets the collection of discovered relationship services.
     *
     * @param services
     *            The discovered relationship services.
     */
    @Autowired
    public void setRelationshipServices(
            @Qualifier("relationshipSupportServices") final DiscoveredServicesInterface<RelationshipSupportService> services) {
        relationshipServices = services;
    }

    /**
     * @see RelationshipLoadingService#analyzeRelationships(com.ralnoro.svcs.commons.ObjectIdentity)
     */
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public List<RelationshipModel> analyzeRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException, ServiceNotFoundException {
        // A null identity fails here with IllegalArgumentException, before any type lookup.
        Assert.notNull(objectIdentity);
        // getService throws a RuntimeException if the type id is unknown to the object type
        // service, and returns null if the type has no support service, which is turned into
        // ServiceNotFoundException below.
        RelationshipSupportService service = getService(objectIdentity.getObjectType());
        if (service == null) {
            throw new ServiceNotFoundException(RelationshipSupportService.class, objectIdentity.getObjectType());
        }
        // Analysis only asks the support service; unlike loadRelationships, nothing is written to
        // the relationship store. A null answer is normalized to an empty list.
        List<RelationshipModel> models = service.getRelationships(objectIdentity);
        if (models == null) {
            return Collections.emptyList();
        }
        return models;
    }

    /**
     * @see RelationshipLoadingService#loadRelationships(com.ralnoro.svcs.commons.ObjectIdentity)
     */
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public List<RelationshipModel> loadRelationships(ObjectIdentity objectIdentity) throws RelationshipException, ObjectNotFoundException, ServiceNotFoundException {
        Assert.notNull(objectIdentity);
        RelationshipSupportService service = getService(objectIdentity.getObjectType());
        if (service == null) {
            throw new ServiceNotFoundException(RelationshipSupportService.class, objectIdentity.getObjectType());
        }
        // Delegates to the private overload, which writes each model to the store and returns the
        // models, including any relationships merged in from the store.
        return loadRelationships(objectIdentity, service);
    }

    /**
     * @see RelationshipLoadingService#loadRelationships(List)
     */
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    public LoadReport loadRelationships(List<ObjectIdentity> identities) throws RelationshipException, ObjectNotFoundException {
        Assert.notNull(identities);
        LoadReport report = createReport();
        // Unlike the single-identity method, a type without a support service is not an error
        // here: the private overload returns an empty list and the subject is recorded with a
        // count of 0. An unknown type id still throws out of the loop, so no report is returned
        // for that call.
        for (ObjectIdentity identity : identities) {
            RelationshipSupportService service = getService(identity.getObjectType());
            List<RelationshipModel> models = loadRelationships(identity, service);
            // Counts relationships across all returned models; for example, two models holding 3
            // and 2 relationships count as 5.
            int count = getRelationshipCount(models);
            report.addSubject(identity, count);
        }
        return finalizeReport(report);
    }

    /**
     * Shared write path for every load entry point. A null service or a null answer yields an
     * empty list with nothing written. Otherwise each model is stored in turn; a failure midway
     * leaves the earlier models already replaced.
     */
    private List<RelationshipModel> loadRelationships(ObjectIdentity objectIdentity, RelationshipSupportService service) throws RelationshipException, ObjectNotFoundException {
        if (service == null) {
            return Collections.emptyList();
        }
        List<RelationshipModel> newModels = service.getRelationships(objectIdentity);
        if (newModels == null) {
            return Collections.emptyList();
        }
        for (RelationshipModel model : newModels) {
            // Only models flagged as holding a primary resource are merged with stored data; other
            // models are written as-is and replace whatever the store held for their resource.
            if (model.containsPrimaryResource()) {
                model = mergeRelationships(model);
            }

            // mergeRelationships returns the same model object it was given, so the list returned
            // below already includes any relationships added during the merge.
            relationshipService.replaceRelationships(model);
        }
        return newModels;
    }

    /**
     * Merges relationships into models that represent the same resource.
     *
     * @param sourceModel
     *            The relationship loaded from the current submission.
     * @return The merged model.
     * @throws RelationshipException
     *             An error occurred during processing.
     */
    private RelationshipModel mergeRelationships(RelationshipModel sourceModel) throws RelationshipException {
        // The source model is returned and modified in place, so relationships added below also
        // appear in the caller's list.
        RelationshipModel returnModel = sourceModel;
        // When the store holds nothing for this resource, or holds no relationships, the new
        // submission is written unchanged.
        RelationshipModel existingModel = relationshipService.getRelationships(sourceModel.getResource());
        if (existingModel == null) {
            return returnModel;
        }
        List<Relationship> rels = existingModel.getRelationships();
        if (CollectionUtils.isEmpty(rels)) {
            return returnModel;
        }
        // Ids of resources the new submission already relates to, used to avoid adding a stored
        // relationship a second time.
        Set<String> sourceIds = new HashSet<String>();
        List<Relationship> sourceRels = sourceModel.getRelationships();
        if (!CollectionUtils.isEmpty(sourceRels)) {
            for (Relationship rel : sourceRels) {
                sourceIds.add(rel.getResource().getId());
            }
        }
        // Keeps a stored relationship only when its related resource's type has no support
        // service, or when its type id is unknown and getService throws. Stored relationships to
        // types that do have a service are dropped, so the new submission alone defines them.
        // Example: stored A (type with service) and B (type without), new submission C gives C and
        // B; if C and B share an id, B is not added again.
        for (Relationship rel : rels) {
            boolean keep = false;
            try {
                RelationshipSupportService service = getService(rel.getResource().getObjectType());
                if (null == service) {
                    keep = true;
                }
            } catch (RuntimeException ex) {
                //Thrown when the object type is unknown.
                keep = true;
            }
            if (keep && !sourceIds.contains(rel.getResource().getId())) {
                returnModel.addRelationship(rel);
            }
        }
        return returnModel;
    }

    /**
     * @see RelationshipLoadingService#loadRelationships(com.ralnoro.svcs.common.client.ContentFilterCriteria)
     */
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @Override
    public LoadReport loadRelationships(final ContentFilterCriteria filter) throws RelationshipException {
        Assert.notNull(filter);
        LoadReport report = createReport();
        if (logger.isDebugEnabled()) {
            logger.debug("Loading relationships via a content filter search");
        }
        // The private overload runs the search and adds each processed object to the report; a
        // search failure surfaces as RelationshipException and no report is returned.
        loadRelationships(filter, report);
        return finalizeReport(report);
    }

    /**
     * @see RelationshipLoadingService#loadAllRelationships()
     */
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @Override
    public LoadReport loadAllRelationships() throws RelationshipException {
        LoadReport report = createReport();
        if (logger.isDebugEnabled()) {
            logger.debug("Loading relationships for all objects");
        }

        // perform a type-by-type load (instead of doing everything in one (huge)
        // search request)
        List<ObjectType> allObjectTypes = objectTypeService.getAllTypes();
        for (ObjectType objectType : allObjectTypes) {
            // filter out certain object types
            if (exclusionCache.contains(objectType.getName())) {
                continue;
            }
            if (logger.isTraceEnabled()) {
                logger.trace("Searching for " + objectType.getName() + " objects.");
            }
            ContentFilterCriteria filter = new ContentFilterCriteria();
            // The filter restricts the search to this one type name; searchContentObjects turns it
            // into the query.
            filter.setTypes(Arrays.asList(new String[]{objectType.getName()}));
            try {
                loadRelationships(filter, report);
            } catch (Exception e) {
                logger.error("Error loading relationships for the type " + objectType.getName() + ".", e);
            }
        }
        return finalizeReport(report);
    }

    /**
     * Searches for matching objects, then processes each one into the report. The timings and
     * counts here are used only for trace logging.
     */
    private void loadRelationships(final ContentFilterCriteria filter, final LoadReport report) throws RelationshipException {
        // get the content objects
        long start = System.currentTimeMillis();
        List<ContentComponent> contentObjects = searchContentObjects(filter);
        long end = System.currentTimeMillis();
        if (logger.isTraceEnabled()) {
            logger.trace("Search returned " + contentObjects.size() + " objects in " + (end - start) + " milliseconds.");
        }
        // With no matches, nothing is processed and the report is left as it was.
        if (!contentObjects.isEmpty()) {
            // retrieve relationship information for the object
            int initialCount = 0;
            if (logger.isTraceEnabled()) {
                // The starting total is read only when trace logging is enabled, because it is
                // only used to log how many relationships this filter added.
                initialCount = report.getTotalRelationshipCount();
            }

            start = System.currentTimeMillis();
            processRelationships(contentObjects, report);

            end = System.currentTimeMillis();
            if (logger.isTraceEnabled()) {
                int endingCount = report.getTotalRelationshipCount();
                logger.trace("Loaded " + (endingCount - initialCount) + " total relationships based on filter in " + (end - start) + " milliseconds.");
            }
        }
    }

    /**
     * Processes the relationships for the collection of objects in an
     * individual basis.
     *
     * @param contentObjects
     *            The content objects.
     * @param report
     *            The progress report.
     */
    private void processRelationships(List<ContentComponent> contentObjects, LoadReport report) {
        // Each object is handled on its own so that one failure does not stop the batch. Objects
        // whose type has no support service are skipped and do not appear in the report.
        for (ContentComponent contentObject : contentObjects) {
            // verify that the object is supported before attempting to retrieve
            // relationships
            long objectType = contentObject.getObjectType();
            // This check is outside the try below, so an unknown type id throws a RuntimeException
            // out of the whole batch. From loadAllRelationships that ends only the current type;
            // from the public filter method it propagates to the caller.
            if (containsSupportService(objectType)) {
                try {
                    // retrieve relationship information for the object
                    List<RelationshipModel> models = processRelationships(contentObject);
                    int count = getRelationshipCount(models);
                    report.addSubject(ObjectIdentityUtils.createObjectIdentity(contentObject), count);
                } catch (ObjectNotFoundException e) {
                    logger.debug("The " + contentObject.getObjectTypeName() + " \"" + getObjectLabel(contentObject) + "\" could not be found.  Unable to process its relationships.");
                } catch (Exception e) {
                    logger.warn("Error loading the relationships for the " + contentObject.getObjectTypeName() + " \"" + getObjectLabel(contentObject) + "\".", e);
                }
            }
        }
    }

    /**
     * Searches for the relationships for the specified object.
     *
     * @param contentObject
     *            The content object to search for.
     * @return The loaded relationship models.
     * @throws ObjectNotFoundException
     *             The search failed to find the object.
     * @throws RelationshipException
     *             Indicates that an error occurred finding relationships for
     *             the object.
     */
    private List<RelationshipModel> processRelationships(ContentComponent contentObject) throws ObjectNotFoundException, RelationshipException {
        if (logger.isTraceEnabled()) {
            String name = getObjectLabel(contentObject);
            logger.trace("Processing \"" + name + "\" (" + contentObject.getObjectTypeName() + ")");
        }
        // The identity is built from the component's own fields, and the service lookup reuses the
        // type cache that the caller's containsSupportService check has just filled.
        ObjectIdentity identity = ObjectIdentityUtils.createObjectIdentity(contentObject);
        // get the relationship service
        RelationshipSupportService service = getService(identity.getObjectType());
        // retrieve relationship information for the object
        return loadRelationships(identity, service);
    }

    /**
     * @see RelationshipLoadingService#removeOrphanedResources()
     */
    @PreAuthorize("hasAuthority('PRIV_OVERRIDE_PERMISSIONS') and hasAuthority('PRIV_OMR_UNRESTRICTED')")
    @Override
    public List<ObjectIdentity> removeOrphanedResources() throws RelationshipException {
        // Contained types are skipped in the per-type scan below. For an orphaned parent of a type
        // in parentTypes, removeContainedResources deletes its contained resources of these types
        // along with it.
        Set<String> excludedContainedTypes = new HashSet<String>(5);
        excludedContainedTypes.add("InformationMapJoin");
        excludedContainedTypes.add("InformationMapFilter");
        excludedContainedTypes.add("InformationMapDataItem");

        Set<String> parentTypes = new HashSet<String>(3);
        parentTypes.add("InformationMap.OLAP");
        parentTypes.add("InformationMap.Relational");

        logger.debug("Searching for orphaned resources.");
        List<ObjectIdentity> removedResources = new ArrayList<ObjectIdentity>();
        List<ObjectType> allObjectTypes = objectTypeService.getAllTypes();

        // For each type, the stored resources become the candidates. Candidates found by a type
        // search, or confirmed by the lookup service, are dropped, and those left are deleted. Any
        // exception while handling a type is logged and the next type is tried, so
        // removedResources keeps what earlier types deleted.
        for (ObjectType objectType : allObjectTypes) {
            // filter out objects that are contained within other objects
            if (excludedContainedTypes.contains(objectType.getName())) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Skipping " + objectType.getName() + " during normal lookup operation.");
                }
                continue;
            }
            try {
                if (logger.isTraceEnabled()) {
                    logger.trace("Scanning " + objectType.getName() + " resources.");
                }
                List<Resource> resources = relationshipService.getResourcesByType(new long[]{objectType.getId()});

                if (resources.isEmpty()) {
                    continue;
                }
                boolean searchedByType = false;
                Set<ObjectIdentity> embeddedResourceCache = null;
                // resourceCache keeps the Resource needed for deletion; resourceIds is the set of
                // orphan candidates, which shrinks as objects are confirmed to exist.
                Map<ObjectIdentity, Resource> resourceCache = new HashMap<ObjectIdentity, Resource>(resources.size());
                Set<ObjectIdentity> resourceIds = new HashSet<ObjectIdentity>(resources.size());
                for (Resource resource : resources) {
                    ObjectIdentity identity = ObjectIdentityUtils.createObjectIdentity(resource);
                    resourceCache.put(identity, resource);
                    resourceIds.add(identity);
                    // Embedded resources are those whose embedded attribute equals
                    // RelationshipUtil.ATTRIBUTE_VALUE_TRUE; they are collected for the lookup
                    // step below.
                    if (containsAttribute(resource, RelationshipUtil.RESOURCE_ATTRIBUTE_EMBEDDED, RelationshipUtil.ATTRIBUTE_VALUE_TRUE)) {
                        if (embeddedResourceCache == null) {
                            embeddedResourceCache = new HashSet<ObjectIdentity>();
                        }
                        embeddedResourceCache.add(identity);
                    }
                }

                // A non-empty search result marks the type as searched, and every stored identity
                // the search returned is no longer a candidate.
                List<ContentComponent> contentObjects = searchContentObjectsByType(objectType);
                if (contentObjects != null && !contentObjects.isEmpty()) {
                    searchedByType = true;
                    for (ContentComponent contentObject : contentObjects) {
                        ObjectIdentity identity = ObjectIdentityUtils.createObjectIdentity(contentObject);
                        if (resourceIds.contains(identity)) {
                            resourceIds.remove(identity);
                        }
                    }
                }

                // The lookup runs only when candidates remain and either some resources are
                // embedded or the type search returned nothing. Example: if the search finds 10 of
                // 12 stored resources and none is embedded, the other 2 are deleted without a
                // lookup.
                if ((embeddedResourceCache != null || !searchedByType) && !resourceIds.isEmpty()) {
                    try {
                        if (logger.isTraceEnabled()) {
                            logger.trace("Performing a bulk load of  " + objectType.getName() + " resources.");
                        }
                        // try to use the lookup service to get and verify the identities for many objects
                        List<ObjectIdentity> lookupIdentities = null;
                        // limit the lookup to the embedded items when a type search was done
                        if (searchedByType && embeddedResourceCache != null) {
                            // After a successful type search, only embedded identities are looked
                            // up; some of them may already have been removed as candidates, which
                            // the contains check below allows for.
                            lookupIdentities = new ArrayList<ObjectIdentity>(embeddedResourceCache);
                        } else {
                            lookupIdentities = new ArrayList<ObjectIdentity>(resourceIds);
                        }
                        // look up the first identity on its own before the bulk request
                        lookupService.getContentObjectById(lookupIdentities.get(0));
                        // The bulk lookup maps identities to descriptors. An identity that is
                        // missing from the map, or mapped to null, stays a candidate and will be
                        // deleted.
                        Map<ObjectIdentity, ContentObjectDescriptor> results = lookupService.getContentObjectsById(new ArrayList<ObjectIdentity>(lookupIdentities));
                        for (Map.Entry<ObjectIdentity, ContentObjectDescriptor> entry : results.entrySet()) {
                            ContentObjectDescriptor descriptor = entry.getValue();
                            if (descriptor != null) {
                                ObjectIdentity identity = entry.getKey();
                                // the object still exists, so it is not an orphan
                                if (resourceIds.contains(identity)) {
                                    resourceIds.remove(identity);
                                }
                            }
                        }
                    } catch (ServiceNotFoundException e) {
                        // no lookup service is available for the type.
                        resourceIds.clear();
                    }
                }

                // any remaining resources were not found as content objects
                if (!resourceIds.isEmpty()) {
                    // For parent types, contained resources are removed before the parent resource
                    // is deleted.
                    boolean processContainedItems = parentTypes.contains(objectType.getName());
                    for (ObjectIdentity identity : resourceIds) {
                        Resource resource = resourceCache.get(identity);
                        if (resource != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Deleting orphaned resource \"" + resource.getLabel() + "\" (" + objectType.getName() + ")");
                            }
                            if (processContainedItems) {
                                removeContainedResources(resource, excludedContainedTypes);
                            }
                            relationshipService.deleteResource(resource);
                            // Records each deleted identity for the returned list, which gathers
                            // the results of all types.
                            removedResources.add(identity);
                        }
                    }
                }
            } catch (Exception e) {
                logger.warn("Error processing the orphaned " + objectType.getName() + " resource.", e);
            }
        }

        int count = removedResources.size();
        if (count > 0) {
            logger.debug("Removed " + count + " resources.");
        } else {
            logger.debug("No resources were removed.");
        }
        return removedResources;
    }

    /**
     * Loads the stored model of the orphaned parent and deletes each related resource reached
     * through a relationship of type "I" (case-insensitive) whose type name is in the excluded
     * set. A relationship with no resource, or with an unknown type, yields a null name and is
     * left alone.
     */
    private void removeContainedResources(Resource resource, Set<String> excludedContainedTypes) throws RelationshipException, ObjectNotFoundException {
        int count = 0;
        RelationshipModel model = relationshipService.getRelationships(resource);
        List<Relationship> relationships = model.getRelationships();
        for (Relationship rel : relationships) {
            if ("I".equalsIgnoreCase(rel.getRelationshipType())) {
                String name = getRelatedResourceTypeName(rel);
                if (excludedContainedTypes.contains(name)) {
                    relationshipService.deleteResource(rel.getResource());
                    count++;
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Removed " + count + " embedded relationships from resource.");
        }
    }

    private String getRelatedResourceTypeName(Relationship relationship) {
        Resource resource = relationship.getResource();
        if (resource != null) {
            long typeId = resource.getObjectType();
            // Resolves the type name from its id; null is returned when the relationship has no
            // resource or the id is unknown.
            ObjectType type = objectTypeService.getTypeById(typeId);
            if (type != null) {
                return type.getName();
            }
        }
        return null;
    }

    private boolean containsAttribute(Resource resource, String attributeKey, String attributeValue) {
        Map<String, String> attrs = resource.getAttributes();
        if (attrs != null) {
            String value = attrs.get(attributeKey);
            // The match is an exact, case-sensitive equals. A missing attribute map or a missing
            // key counts as no match.
            if (value != null && value.equals(attributeValue)) {
                return true;
            }
        }
        return false;
    }

    @SASScope
    public void initializeRepository() throws RelationshipException {
        // Removes every stored resource through the DAO. No method-level @PreAuthorize is
        // declared, so only the class-level isAuthenticated() rule applies, not the two privileges
        // the load methods require.
        dao.removeAllResources();
    }

    /**
     * Searches for all content objects of the given type.
     *
     * @param objectType
     *            The object type to search for.
     * @return A list of matching objects.
     * @throws ContentException
     *             A search error occurred.
     */
    List<ContentComponent> searchContentObjectsByType(final ObjectType objectType) throws ContentException {
        // Builds a single-type filter in the same way loadAllRelationships does and reuses the
        // general search.
        ContentFilterCriteria filter = new ContentFilterCriteria();
        filter.setTypes(Arrays.asList(new String[]{objectType.getName()}));
        return searchContentObjects(filter);
    }

    /**
     * Searches for all content objects matching the criteria.
     *
     * @param filter
     *            The search criteria.
     * @return A list of matching objects.
     * @throws RelationshipException
     *             A search error occurred.
     */
    List<ContentComponent> searchContentObjects(final ContentFilterCriteria filter) throws RelationshipException {
        // force bypass of query generation that return all objects
        if (filter == null) {
            // A null filter returns an empty list without building a query.
            return Collections.emptyList();
        }
        // generate query from filter criteria
        ContentSearchUtil searchUtil = new ContentSearchUtil();
        // With empty filters rejected, a filter that yields no query text produces an empty list
        // below instead of a query that matches every object.
        searchUtil.setAcceptEmptyFilters(false);
        String query = searchUtil.generateQuery(filter);
        if (query != null && !query.isEmpty()) {
            try {
                // Any exception from the search or from reading its results is wrapped in
                // RelationshipException. Descriptors without a content object are dropped, so the
                // result can be shorter than the raw hits.
                List<ContentObjectDescriptor> results = searchService.search(query);
                List<ContentComponent> components = new ArrayList<ContentComponent>(results.size());
                for (ContentObjectDescriptor descriptor : results) {
                    ContentComponent comp = descriptor.getContentObject();
                    if (comp != null) {
                        components.add(comp);
                    }
                }
                return components;
            } catch (Exception e) {
                throw new RelationshipException(e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Gets the label for the content object.
     *
     * @param contentObject
     *            The relationship subject.
     * @return The object label.
     */
    String getObjectLabel(ContentComponent contentObject) {
        // A ContentNode with a non-null path is labeled by its path; any other component, or a
        // node without a path, is labeled by its name. The label is used only in log messages.
        String label = contentObject.getName();
        if (contentObject instanceof ContentNode) {
            String path = ((ContentNode) contentObject).getPath();
            if (path != null) {
                label = path;
            }
        }
        return label;
    }

    /**
     * Gets the support service for the object type.
     *
     * @param objectType
     *            The object type.
     * @return The relationship support service for the object.
     */
    private RelationshipSupportService getService(long objectType) {
        // containsKey is checked rather than a non-null get, so a cached null answer is returned
        // without another lookup. Example: the first call for a type with no service resolves the
        // type, stores null, and returns null; the next call returns the cached null.
        if (supportServiceCache.containsKey(objectType)) {
            return supportServiceCache.get(objectType);
        }
        ObjectType type = objectTypeService.getTypeById(objectType);
        if (null == type) {
            // An unknown type id is thrown before anything is cached, so every later call for that
            // id repeats the type lookup and throws again.
            throw new RuntimeException("Object Type not found: " + objectType);
        }
        RelationshipSupportService service = relationshipServices.getService(type.getName());
        supportServiceCache.put(objectType, service);
        return service;
    }

    /**
     * Determines if the object supports relationships analysis.
     *
     * @param objectType
     *            The id of the object type.
     * @return The result of the support verification.
     */
    private boolean containsSupportService(final long objectType) {
        // Inherits getService's behavior, including the RuntimeException for an unknown type id
        // and the caching of the result.
        return getService(objectType) != null;
    }

    /**
     * Gets the number of relationships contained within the models.
     *
     * @param models
     *            The relationship models submitted to the services.
     * @return The number of relationships associated with the models.
     */
    private int getRelationshipCount(final List<RelationshipModel> models) {
        // A null list counts as 0; otherwise the size of each model's relationship list is added
        // up.
        int count = 0;
        if (models != null) {
            for (RelationshipModel model : models) {
                List<Relationship> relationships = model.getRelationships();
                count += relationships.size();
            }
        }
        return count;
    }

    /**
     * Creates a loading task report.
     *
     * @return The report for the current task.
     */
    private LoadReport createReport() {
        LoadReport report = new LoadReport();
        // The submitted date marks the start of the task; finalizeReport later adds the completed
        // date on the same report object.
        report.setSubmittedDate(new Date());
        return report;
    }

    /**
     * Finalizes the current report.
     *
     * @param report
     *            The report to finish.
     * @return The specified report.
     */
    private LoadReport finalizeReport(LoadReport report) {
        // Sets the completion time and returns the same report so callers can return it directly.
        report.setCompletedDate(new Date());
        return report;
    }
}
