package com.ralnoro.svcs.content.relationship.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.common.client.ObjectIdentityUtils;
import com.ralnoro.svcs.common.client.PathIdentifier;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.lookup.client.LookupService;
import com.ralnoro.svcs.content.navigation.client.NavigationNode;
import com.ralnoro.svcs.content.navigation.client.NavigationService;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipService;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.ResourceAttribute;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipContentFilterCriteria;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipFilter.FilterTraversal;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipReport;
import com.ralnoro.svcs.content.relationship.client.report.RelationshipReportingService;
import com.ralnoro.svcs.content.relationship.client.report.ResourceDescriptor;
import com.ralnoro.svcs.content.relationship.client.report.UnknownResourceDescriptor;
import com.ralnoro.svcs.content.relationship.dao.MyBatisRelationshipFilter;
import com.ralnoro.svcs.content.relationship.dao.MyBatisResourceFilter;
import com.ralnoro.svcs.content.relationship.dao.RelationshipReportingServiceDAO;
import com.ralnoro.svcs.content.search.client.InvalidQueryException;
import com.ralnoro.svcs.content.search.client.SearchService;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil.SearchCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * A service for creating relationship reports.
 * 
 */
@Service
@Publishable
@PreAuthorize("isAuthenticated()")
public class RelationshipReportingServiceImpl implements RelationshipReportingService
{
	/** A logging object */
	private static final Logger log = Logger.getLogger(RelationshipReportingServiceImpl.class);

	/** A relationship service */
	private RelationshipService relationshipService;
	/** A navigation service */
	private NavigationService navigationService;
	/** An object type service */
	private ObjectTypeService objectTypeService;
	/** A search service */
	private SearchService searchService;
	/** A lookup service */
	private LookupService lookupService;
	
	/** The data access object used to interact with the relationship database*/
	private RelationshipReportingServiceDAO dao;

	/**
	 * Set the relationship reporting data access object
	 * 
	 * @param dao The report data access object to set.
	 */
	@Autowired
	public void setRelationshipReportingServiceDao(RelationshipReportingServiceDAO dao)
	{
		this.dao = dao;
	}

	/**
	 * Sets the navigation service used to compile navigation node lists
	 * 
	 * @param navigationService the navigation service to used
	 */
	@Autowired
	public void setNavigationService(@Qualifier("navigationContentService")
	NavigationService navigationService)
	{
		this.navigationService = navigationService;
	}

	/**
	 * Sets the object type service used to compile specific object types nodes
	 * 
	 * @param objectTypeService the object type service to used
	 */
	@Autowired
	public void setObjectTypeService(ObjectTypeService objectTypeService)
	{
		this.objectTypeService = objectTypeService;
	}

	/**
	 * Sets the relationship service used to interact with the relationship database
	 * 
	 * @param relationshipService The service to use for database interaction
	 */
	@Autowired
	public void setRelationshipService(RelationshipService relationshipService)
	{
		this.relationshipService = relationshipService;
	}

	/**
	 * Sets the search service used to interact with SAS.
	 * 
	 * @param searchService The search service to use
	 */
	@Autowired
	public void setSearchService(SearchService searchService)
	{
		this.searchService = searchService;
	}

	/**
	 * Sets the lookup service used to get information about content objects
	 * 
	 * @param lookupService The service to use
	 */
	@Autowired
	public void setLookupService(LookupService lookupService)
	{
		this.lookupService = lookupService;
	}

	@Override
	public RelationshipReport getRelationships(ObjectIdentity identity, RelationshipFilter relationshipFilter) throws RelationshipException
	{
		// Spring's Assert throws IllegalArgumentException for a null identity.
		Assert.notNull(identity);
		return getRelationships(Arrays.asList(identity), relationshipFilter);
	}

	@Override
	public RelationshipReport getRelationships(List<ObjectIdentity> identities, RelationshipFilter relationshipFilter) throws RelationshipException
	{
		Assert.notNull(identities);
		if (log.isDebugEnabled()) log.debug("Generating relationship report");
		long start = System.currentTimeMillis();

		RelationshipReport report = new RelationshipReport();
		for (ObjectIdentity identity : identities)
		{
			// An identity with no Resource in the relationship database is skipped silently, so
			// the report can have fewer subjects than identities.
			Resource resource = getResource(identity);
			if (resource != null)
			{
				ResourceDescriptor descriptor = createResourceDescriptor(resource);
				if (descriptor != null)
				{
					report.addSubject(descriptor);
				}
			}
		}
		processRelationships(report, relationshipFilter);
		long end = System.currentTimeMillis();
		if (log.isDebugEnabled()) log.debug("Report created in " + (end - start) + " milliseconds");
		return report;
	}

	@Override
	public RelationshipReport getRelationshipsByPath(PathIdentifier path, RelationshipFilter relationshipFilter) throws RelationshipException
	{
		Assert.notNull(path);
		return getRelationshipsByPath(Arrays.asList(path), relationshipFilter);
	}

	@Override
	public RelationshipReport getRelationshipsByPath(List<PathIdentifier> paths, RelationshipFilter relationshipFilter) throws RelationshipException
	{
		// Spring's Assert throws IllegalArgumentException for a null list; individual null paths
		// are not checked here.
		Assert.notNull(paths);
		List<ObjectIdentity> identities = new ArrayList<ObjectIdentity>();
		for (PathIdentifier path : paths)
		{
			// Paths with an unknown type name or no matching node are dropped silently. If none
			// resolve, the result is an empty report.
			ObjectType type = objectTypeService.getTypeByName(path.getTypeName());
			if (type != null)
			{
				NavigationNode node = navigationService.getObjectByPath(path.getPath(), type.getId());
				if (node != null)
				{
					identities.add(ObjectIdentityUtils.createObjectIdentity(node));
				}
			}
		}
		return getRelationships(identities, relationshipFilter);
	}

	@Override
	public RelationshipReport searchRelationships(ContentFilterCriteria contentFilter, RelationshipFilter relationshipFilter) throws RelationshipException
	{
		RelationshipReport report = new RelationshipReport();

		List<ResourceDescriptor> descriptors = searchResources(contentFilter);
		// With no matches, the empty report is returned without processing any relationships.
		if (descriptors.isEmpty())
		{
			return report;
		}

		report.addSubjects(descriptors);
		if (log.isDebugEnabled()) log.debug("Generating relationship report");
		long start = System.currentTimeMillis();
		processRelationships(report, relationshipFilter);
		long end = System.currentTimeMillis();
		if (log.isDebugEnabled()) log.debug("Report created in " + (end - start) + " milliseconds");
		return report;
	}

	/**
	 * Given a relationship report, this report populates the supplied report with the relationship descriptors
	 * 
	 * @param report the actual report to process, relationships are added to the subjects in the supplied report
	 * @param relationshipFilter A filter for filtering out relationships
	 * 
	 * @throws RelationshipException
	 */
	private void processRelationships(RelationshipReport report, RelationshipFilter relationshipFilter) throws RelationshipException
	{
		if (relationshipFilter == null)
		{
			// A null filter falls back to the default filter, so callers may pass null.
			relationshipFilter = ReportingUtil.createDefaultRelationshipFilter();
		}

		FilterTraversal traversal = relationshipFilter.getFilterTraversal();
		if (traversal == null)
		{
			// A null traversal means pre-order. Only PRE_ORDER and POST_ORDER build relationships
			// in the switch below.
			traversal = FilterTraversal.PRE_ORDER;
		}

		List<ResourceDescriptor> subjects = report.getSubjects();
		for (ResourceDescriptor subject : subjects)
		{
			ContentComponent comp = subject.getContentObject();
			// A subject without a content object cannot produce an identity for the database
			// query, so it is skipped.
			if (comp == null)
			{
				continue;
			}

			if (log.isTraceEnabled()) log.trace("Processing \"" + comp.getName() + "\" (" + comp.getObjectTypeName() + ")");
			
			switch (traversal)
			{
			case PRE_ORDER:
				preOrderSearch(report, relationshipFilter, subject);
				break;
			case POST_ORDER:
				postOrderSearch(report, relationshipFilter, subject);
				break;
			}
		}
	}

	/**
	 * Constructs a pre-order traversal of a resource, performing any filtering before the related resources are added to the relationship tree.
	 * 
	 * @param report the report to process
	 * @param relationshipFilter A filter to apply
	 * @param subject the subject resource descriptor to process
	 * 
	 * @throws RelationshipException 
	 */
	private void preOrderSearch(RelationshipReport report, RelationshipFilter relationshipFilter, ResourceDescriptor subject) throws RelationshipException
	{
		// Pre-order pushes depth, direction, types, attributes and content criteria into the
		// database query, so filtering happens while the tree is built.
		MyBatisRelationshipFilter myBatisFilter = new MyBatisRelationshipFilter();
		myBatisFilter.setDepth(relationshipFilter.getDepth());
		myBatisFilter.setDirection(relationshipFilter.getDirection());
		myBatisFilter.setRelationshipTypes(relationshipFilter.getRelationshipTypes());

		// Add relationship attribute criteria
		Map<String, String> attrs = relationshipFilter.getAttributes();
		if (!attrs.isEmpty())
		{
			for (String key : attrs.keySet())
			{
				RelationshipAttribute attr = new RelationshipAttribute();
				attr.setName(key);
				attr.setValue(attrs.get(key));
				myBatisFilter.addAttribute(attr);
			}
		}

		MyBatisResourceFilter resourceFilter = null;

		ContentFilterCriteria contentFilter = relationshipFilter.getContentFilter();
		if (contentFilter != null)
		{
			resourceFilter = createResourceFilter(contentFilter);
		}

		// The database filter always receives a resource filter; an empty one places no resource
		// restriction.
		if (resourceFilter == null)
		{
			resourceFilter = new MyBatisResourceFilter();
		}

		myBatisFilter.setResourceFilter(resourceFilter);

		// The content filter is also passed on so that each related descriptor is checked against
		// it in memory.
		constructRelationshipTree(report, subject, myBatisFilter, contentFilter);

	}

	/**
	 * Constructs a post-order traversal of a resource, performing any filtering after the related resources are added to the relationship tree.
	 * 
	 * @param report the report to process
	 * @param relationshipFilter A filter to apply
	 * @param subject the subject resource descriptor to process
	 * 
	 * @throws RelationshipException 
	 */
	private void postOrderSearch(RelationshipReport report, RelationshipFilter relationshipFilter, ResourceDescriptor subject) throws RelationshipException
	{
		// Post-order queries with only depth and direction and no resource criteria, and the full
		// filter is applied to the finished tree afterwards.
		MyBatisRelationshipFilter myBatisFilter = new MyBatisRelationshipFilter();
		myBatisFilter.setDepth(relationshipFilter.getDepth());
		myBatisFilter.setDirection(relationshipFilter.getDirection());
		myBatisFilter.setResourceFilter(new MyBatisResourceFilter());

		constructRelationshipTree(report, subject, myBatisFilter, null);

		// This must run after constructRelationshipTree, because it filters the relationships
		// already attached to the subject.
		PostOrderFilter filter = new PostOrderFilter();
		filter.filterSubject(subject, relationshipFilter);

	}

	/**
	 * This method adds a resource's related resources based on a relationship filter
	 * 
	 * @param report the report to process
	 * @param subject the resource descriptor to process
	 * @param myBatisFilter the MyBatis relationship filter to use
	 * @param contentFilter the content filter criteria
	 * 
	 * @throws RelationshipException 
	 */
	private void constructRelationshipTree(RelationshipReport report, ResourceDescriptor subject, MyBatisRelationshipFilter myBatisFilter, ContentFilterCriteria contentFilter) throws RelationshipException
	{
		ObjectIdentity identity = ObjectIdentityUtils.createObjectIdentity(subject.getContentObject());
		List<RelationshipModel> models;
		try
		{
			models = dao.getRelationshipsForObject(identity, myBatisFilter);
		}
		catch (ObjectNotFoundException e)
		{
			// A missing subject leaves that subject without relationships, and the rest of the
			// report is still built.
			log.debug("The subject could not be found (id=\"" + identity.getId() + "\", type=\"" + identity.getObjectType() + "\"). Its relationships will not be processed.");
			return;
		}
		
		for (RelationshipModel model : models)
		{
			List<Relationship> relatedNodes = model.getRelationships();
			if (relatedNodes.isEmpty()) continue;
			
			Resource resource = model.getResource();
			// Descriptors are reused by id, so each resource appears once in the report and
			// relationships from several models accumulate on the same descriptor.
			ResourceDescriptor descriptor = getResourceDescriptor(report, resource, resource.getId());
			// Relationships are attached only to resolved resources. Unknown or unresolved sources
			// are skipped along with all their related nodes.
			if(descriptor == null || descriptor instanceof UnknownResourceDescriptor)
				continue;

			List<RelationshipDescriptor> relationships = new ArrayList<RelationshipDescriptor>();
			for (Relationship relatedNode : relatedNodes)
			{
				Resource relatedResource = relatedNode.getResource();
				String id = relatedResource.getId();
				ResourceDescriptor relatedDescriptor = getResourceDescriptor(report, relatedResource, id);

				// getResourceDescriptor has already registered the related resource even when it
				// fails the content filter; only the relationship itself is left out. A null
				// filter is passed on the post-order path.
				if (relatedDescriptor != null && ReportingUtil.isContentFilterMatch(contentFilter, relatedDescriptor))
				{
					RelationshipDescriptor relationshipDescriptor = ReportingUtil.createRelationshipDescriptor(descriptor, relatedDescriptor, relatedNode.getDirection(), relatedNode.getRelationshipType());
					relationshipDescriptor.setAttributeMap(relatedNode.getAttributeMap());
					relationships.add(relationshipDescriptor);
				}
			}
			if(!relationships.isEmpty()){
				// Each batch is sorted before it is added, so a descriptor receives this model's
				// relationships in ReportingUtil order.
				ReportingUtil.sortRelationships(relationships);
				for(RelationshipDescriptor relationship : relationships){
					descriptor.addRelationship(relationship);
				}
			}
		}
	}

	/**
	 * Returns the report's existing subject or related resource descriptor for the given id, or creates a new one
	 * and adds it to the report as a related resource.
	 * 
	 * @param report the report to look in
	 * @param resource the resource used to create a new descriptor
	 * @param id the resource id
	 * @return the resource descriptor
	 */
	private ResourceDescriptor getResourceDescriptor(RelationshipReport report, Resource resource, String id)
	{
		ResourceDescriptor descriptor = null;

		// The lookup is by id alone; subjects take precedence over related resources, and only new
		// ids are added to the report.
		if (report.containsSubject(id))
		{
			descriptor = report.getSubject(id);
		}
		else if (report.containsRelatedResource(id))
		{
			descriptor = report.getRelatedResource(id);
		}
		else
		{
			descriptor = createResourceDescriptor(resource);
			if (descriptor != null)
			{
				report.addRelatedResource(descriptor);
			}
		}
		return descriptor;
	}

	@Override
	public List<ResourceDescriptor> searchResources(ContentFilterCriteria contentFilter) throws RelationshipException
	{
		if (log.isDebugEnabled()) log.debug("Searching for resources using content filter.");
		Assert.notNull(contentFilter);

		Map<ObjectIdentity, Resource> resourceCache = searchResourceEntries(contentFilter);
		ContentSearchResults contentResults = searchContent(contentFilter);

		List<ResourceDescriptor> resourceDescriptors = mergeSearchResults(resourceCache, contentResults);
		
		// Use the filter's search limit if available, otherwise a default of 10000.
		// A limit of -1 removes capping.
		int limit = 10000;
		if(contentFilter instanceof RelationshipContentFilterCriteria){
			limit = ((RelationshipContentFilterCriteria)contentFilter).getSearchLimit();
		}
		// Sort before capping so the first entries in sort order are the ones kept. For example,
		// 12000 hits with the default limit return the first 10000.
		ReportingUtil.sortResources(resourceDescriptors);
		if(limit != -1 && resourceDescriptors.size() > limit){
			List<ResourceDescriptor> sublist = resourceDescriptors.subList(0, limit);
			// subList is a view backed by the full list, so it is copied to return an independent
			// list of the capped size.
			return new ArrayList<>(sublist);
		}
		return resourceDescriptors;
	}

	/**
	 * This method executes the relationship resource search
	 * 
	 * @param contentFilter the content filter criteria
	 * 
	 * @return a map of content objects from the relationship database keyed by their identities
	 * 
	 * @throws RelationshipException 
	 */
	private Map<ObjectIdentity, Resource> searchResourceEntries(ContentFilterCriteria contentFilter) throws RelationshipException
	{
		long start = System.currentTimeMillis();
		// A null map means no database criteria applied. It is distinct from an empty map, which
		// means the filtered search found nothing, and mergeSearchResults relies on the
		// difference.
		Map<ObjectIdentity, Resource> resourceCache = null;
		MyBatisResourceFilter resourceFilter = createResourceFilter(contentFilter);

		if (resourceFilter != null)
		{
			resourceCache = new LinkedHashMap<ObjectIdentity, Resource>();
			List<Resource> resources = dao.getResourcesByFilter(resourceFilter);
			for (Resource resource : resources)
			{
				ObjectIdentity identity = ObjectIdentityUtils.createObjectIdentity(resource);
				resourceCache.put(identity, resource);
			}
		}
		long end = System.currentTimeMillis();
		if (log.isDebugEnabled()) log.debug("Resource search returned " + ((resourceCache == null) ? 0 : resourceCache.size()) + " objects in " + (end - start) + " milliseconds.");
		return resourceCache;
	}

	/**
	 * Creates a resource filter from the content filter criteria:
	 *   1. If a name is specified and description searching is disabled, it will add a name filter criteria
	 *   2. If type names are specified in the content filter, their type IDs will be used to filter the result set
	 *   3. If the content filter is a RelationshipContentFilterCriteria, its attributes are added as resource attribute criteria
	 *      
	 * @param contentFilter the content filter criteria
	 * 
	 * @return a new MyBatisResourceFilter, or null if no criteria apply
	 */
	private MyBatisResourceFilter createResourceFilter(ContentFilterCriteria contentFilter)
	{
		MyBatisResourceFilter resourceFilter = null;

		// The name becomes a label criterion only when description searching is off; otherwise the
		// name is left out of the database filter.
		if (contentFilter.getName() != null && !contentFilter.isIncludeDescription())
		{
			if (resourceFilter == null)
			{
				resourceFilter = new MyBatisResourceFilter();
			}

			resourceFilter.setLabel(contentFilter.getName());

			// Create the related match type filter
			ContentMatchType matchType = contentFilter.getNameTypeMatch();
			// A null match type leaves the label match type unset.
			if (matchType != null)
			{
				switch (matchType)
				{
				case MATCH_CONTAINS:
					resourceFilter.setLabelMatchType("CONTAINS");
					break;
				case MATCH_EQUALS:
					resourceFilter.setLabelMatchType("EQUALS");
					break;
				case MATCH_STARTSWITH:
					resourceFilter.setLabelMatchType("STARTSWITH");
					break;
				}
			}
		}

		List<String> types = contentFilter.getTypes();
		if (types != null)
		{
			List<Long> typeIds = new ArrayList<Long>();
			for (String type : types)
			{
				ObjectType objectType = objectTypeService.getTypeByName(type);
				// Unknown type names are logged and skipped rather than failing the search.
				if (objectType == null)
				{
					log.debug("Unknown type name set: " + type);
					continue;
				}
				typeIds.add(objectType.getId());
			}
			// If no type name resolves, no type criterion is set, so the database search is not
			// restricted by type at all.
			if (typeIds.size() > 0)
			{
				if (resourceFilter == null)
				{
					resourceFilter = new MyBatisResourceFilter();
				}
				resourceFilter.setTypes(typeIds);
			}
		}

		// Add resource attribute criteria if a relationship content filter is used.
		if(contentFilter instanceof RelationshipContentFilterCriteria){
			Map<String, String> attrs = ((RelationshipContentFilterCriteria)contentFilter).getAttributes();
			if (!attrs.isEmpty())
			{
				if (resourceFilter == null)
				{
					resourceFilter = new MyBatisResourceFilter();
				}
				for (String key : attrs.keySet())
				{
					ResourceAttribute attr = new ResourceAttribute();
					attr.setName(key);
					attr.setValue(attrs.get(key));
					resourceFilter.addAttribute(attr);
				}
			}
		}
		// The result is null when no name, type or attribute criterion applies, and callers treat
		// null as no database search.
		return resourceFilter;
	}

	/**
	 * Executes a SAS content search and returns a map of content objects by their identities.
	 * 
	 * @param contentFilter the content filter criteria
	 * 
	 * @return a map of content objects from SAS keyed by their identities
	 * 
	 * @throws RelationshipException 
	 */
	private ContentSearchResults searchContent(ContentFilterCriteria contentFilter) throws RelationshipException
	{
		long start = System.currentTimeMillis();
		ContentSearchResults results = new ContentSearchResults();
		Map<ObjectIdentity, ContentObjectDescriptor> contentCache = null;
		ContentSearchUtil searchUtil = new ContentSearchUtil();
		searchUtil.setAcceptEmptyFilters(false);
		String query = searchUtil.generateQuery(contentFilter);
		results.setSearchCategories(searchUtil.getSearchCategories());

		// A null or empty query leaves the map null, which marks that no content search ran.
		if (query != null && !query.isEmpty())
		{
			try
			{
				// The map is created before the search, so a search with no hits gives an empty
				// map rather than null.
				contentCache = new LinkedHashMap<ObjectIdentity, ContentObjectDescriptor>();
				List<ContentObjectDescriptor> sasContent = searchService.search(query);
				if (!sasContent.isEmpty())
				{
					for (ContentObjectDescriptor descriptor : sasContent)
					{
						ContentComponent comp = descriptor.getContentObject();
						if (comp == null)
						{
							continue;
						}
						ObjectIdentity identity = ObjectIdentityUtils.createObjectIdentity(comp);
						contentCache.put(identity, descriptor);
					}
				}
			}
			catch (InvalidQueryException e)
			{
				// An invalid query surfaces as a RelationshipException that keeps the original
				// cause.
				throw new RelationshipException(e.getMessage(), e);
			}
		}
		long end = System.currentTimeMillis();
		if (log.isDebugEnabled()) log.debug("Content search returned " + ((contentCache == null) ? 0 : contentCache.size()) + " objects in " + (end - start) + " milliseconds.");
		results.setResults(contentCache);
		return results;
	}

	/**
	 * This method reconciles the content objects returned from the relationship database with the objects returned by the SAS search.
	 * 
	 * @param resourceCache a map of content objects from the relationship database keyed by their identities
	 * @param contentResults the object holding the map of content objects from SAS keyed by their identities
	 * 
	 * @return a list of resource descriptors which have matches from all search result sets
	 * 
	 * @throws RelationshipException 
	 */
	private List<ResourceDescriptor> mergeSearchResults(Map<ObjectIdentity, Resource> resourceCache, ContentSearchResults contentResults) throws RelationshipException
	{
		if (log.isDebugEnabled()) log.debug("Merging search results");

		Set<ObjectIdentity> resourceCandidates = new HashSet<ObjectIdentity>();
		// Any search category other than NAME or TYPE makes the content search decide the result,
		// so database hits it did not return are dropped; with only NAME or TYPE, such hits are
		// still kept as candidates.
		boolean sasSearch = isSASSearchExecuted(contentResults);
		Map<ObjectIdentity, ContentObjectDescriptor> contentCache = contentResults.getResults();
		List<ResourceDescriptor> resourceDescriptors = new ArrayList<ResourceDescriptor>();

		// Iterate through the relationship search results and determine if they exist in the SAS search results.
		// If one of the search results is null, then the associated resource is included in the relationship report.
		// If both search results are needed, then the matching results are included.
		// If both results are not needed, then the relationship resource is added to list of IDs to search for in the database
		// if it doesn't exist in the SAS found IDs
		if (resourceCache != null && !resourceCache.isEmpty() && contentCache != null && !contentCache.isEmpty())
		{
			// Both searches returned results, so keep the identities found in both, in database
			// order, using the descriptor from the content search.
			for (ObjectIdentity identity : resourceCache.keySet())
			{
				if (contentCache.containsKey(identity))
				{
					ContentObjectDescriptor cod = contentCache.get(identity);
					if (cod != null)
					{
						ResourceDescriptor resourceDescriptor = ReportingUtil.createResourceDescriptor(cod);
						resourceDescriptors.add(resourceDescriptor);
					}
				}
				else if (!sasSearch)
				{
					resourceCandidates.add(identity);
				}
			}
		}
		else if (resourceCache != null && !resourceCache.isEmpty())
		{
			// A null content map means no content query was generated, so the database results
			// stand on their own. A non-null but empty map means the content search ran and found
			// nothing, so the hits survive only as candidates, and only when no other category was
			// searched.
			if (contentCache == null)
			{
				for (Entry<ObjectIdentity, Resource> entry : resourceCache.entrySet())
				{
					Resource resource = entry.getValue();
					ResourceDescriptor resourceDescriptor = createResourceDescriptor(resource);
					if (resourceDescriptor != null)
					{
						resourceDescriptors.add(resourceDescriptor);
					}
				}
			}
			else if (!sasSearch)
			{
				resourceCandidates.addAll(resourceCache.keySet());
			}
		}
		else if (contentCache != null && !contentCache.isEmpty() && resourceCache == null)
		{
			// Only the content search applies here, because no database criteria were built. Each
			// hit costs one relationship service lookup and is kept only if a Resource exists for
			// it. An empty but non-null database result falls through every branch and yields an
			// empty list.
			for (Entry<ObjectIdentity, ContentObjectDescriptor> entry : contentCache.entrySet())
			{
				ContentObjectDescriptor cod = entry.getValue();
				Resource resource = getResource(cod);
				if (resource != null)
				{
					ResourceDescriptor resourceDescriptor = ReportingUtil.createResourceDescriptor(cod);
					resourceDescriptors.add(resourceDescriptor);
				}
			}
		}

		if (!resourceCandidates.isEmpty())
		{
			// This set is shared by all candidates, so a type whose service is missing is probed
			// once. Later resources of that type go straight to a default descriptor.
			Set<Long> serviceCache = new HashSet<Long>();
			for (ObjectIdentity identity : resourceCandidates)
			{
				Resource candidateResource = resourceCache.get(identity);
				if (candidateResource == null)
				{
					continue;
				}
				ResourceDescriptor resourceDescriptor = createResourceDescriptor(candidateResource, serviceCache);
				resourceDescriptors.add(resourceDescriptor);
			}
		}

		return resourceDescriptors;
	}

	/**
	 * This utility method examines a ContentSearchResults object for the presence of SearchCategory types that require SAS service support.
	 * 
	 * @param contentResults The search results object to evaluate.
	 * 
	 * @return true The ContentSearchResults object contains at least one SearchCategory
	 * that requires a SAS search, else false.
	 */
	private boolean isSASSearchExecuted(ContentSearchResults contentResults) {

		// The result is true as soon as one category other than NAME or TYPE is present, and false
		// for an empty list.
		for (SearchCategory category : contentResults
				.getSearchCategories()) {

			if (category != SearchCategory.NAME
					&& category != SearchCategory.TYPE) {

				return true;
			}
		}

		return false;
	}

	/**
	 * From a given content object, the associated resource model is returned
	 * 
	 * @param descriptor a ContentObjectDescriptor used to create a relationship report
	 * 
	 * @return a Resource object in the relationship database that corresponds to the content object
	 * 
	 * @throws RelationshipException 
	 */
	Resource getResource(ContentObjectDescriptor descriptor) throws RelationshipException
	{
		ContentComponent comp = descriptor.getContentObject();
		// A descriptor without a content object yields null instead of a lookup.
		return (comp == null) ? null : getResource(new ObjectIdentity(comp));
	}

	/**
	 * From a given object identity, the associated resource model is returned
	 * 
	 * @param identity an Object identity used to get the Resource from the relationship database
	 * 
	 * @return a Resource object in the relationship database that corresponds to the content object
	 * 
	 * @throws RelationshipException 
	 */
	Resource getResource(ObjectIdentity identity) throws RelationshipException
	{
		return relationshipService.getResource(identity.getObjectType(), identity.getId());
	}

	/**
	 * Creates a ResourceDescriptor object using a Resource object. If the resource corresponds to a SAS object, the attributes
	 * and content object will be populated else an unknown resource is return
	 * 
	 * @param resource a resource used to create a resource descriptor
	 * 
	 * @return A reportable resource descriptor
	 */
	ResourceDescriptor createResourceDescriptor(Resource resource)
	{
		return createResourceDescriptor(resource, null);
	}

	/**
	 * Creates a ResourceDescriptor object using a Resource object. If the resource corresponds to a SAS object, the attributes
	 * and content object will be populated else an unknown resource is return
	 * 
	 * @param resource a resource used to create a resource descriptor
	 * @param serviceCache a list of object type IDs that have been searched and do not correspond to a SAS service
	 * 
	 * @return A reportable resource descriptor
	 */
	ResourceDescriptor createResourceDescriptor(Resource resource, Set<Long> serviceCache)
	{
		ResourceDescriptor descriptor;
		ObjectIdentity identity = new ObjectIdentity(resource.getObjectType(), resource.getId());
		// The value is boxed to Long so contains and add match the keys of the Set<Long>.
		long objectType = identity.getObjectType();

		// Only the candidate path in mergeSearchResults passes a set. Other callers pass null, so
		// every resource is looked up and nothing is remembered.
		if (serviceCache != null && serviceCache.contains(objectType))
		{
			return createDefaultResourceDescriptor(resource, identity);
		}

		try
		{
			ContentObjectDescriptor content = lookupService.getContentObjectById(identity);

			// An unknown descriptor is skipped by constructRelationshipTree, so no relationships
			// are attached to it.
			if (content == null)
			{
				descriptor = createUnknownResourceDescriptor(identity);
			}
			else
			{
				ContentComponent comp = content.getContentObject();
				descriptor = new ResourceDescriptor();
				descriptor.setAttributes(resource.getAttributes());
				descriptor.setContentObject(comp);
				// Only non-node objects take the resource label as their name, and an empty or
				// null label keeps the looked-up name.
				if (!(comp instanceof ContentNode))
				{
					String label = resource.getLabel();
					if (label != null && !label.isEmpty())
					{
						comp.setName(label);
					}
				}
			}
		}
		catch (ServiceNotFoundException e)
		{
			// No service is registered for this type, so build the descriptor from the resource's
			// own label and attributes instead of failing.
			descriptor = createDefaultResourceDescriptor(resource, identity);
			if (serviceCache != null)
			{
				serviceCache.add(objectType);
			}
		}
		return descriptor;
	}

	/**
	 * This method creates a generic ResourceDescriptor for a given identity
	 * 
	 * @param identity An identity used to create the Resource descriptor
	 * 
	 * @return A resource descriptor that can be included in the relationship report
	 */
	private ResourceDescriptor createUnknownResourceDescriptor(ObjectIdentity identity)
	{
		ResourceDescriptor descriptor = new UnknownResourceDescriptor();
		// The literal "unknown" becomes the object name for descriptors that the lookup service
		// could not resolve.
		ContentComponent comp = createContentObject(identity, "unknown");
		descriptor.setContentObject(comp);
		return descriptor;
	}

	/**
	 * This method creates a generic ResourceDescriptor for a given resource and identity
	 * 
	 * @param resource the resource object
	 * @param identity An identity used to create the Resource descriptor
	 * 
	 * @return A resource descriptor that can be included in the relationship report
	 */
	private ResourceDescriptor createDefaultResourceDescriptor(Resource resource, ObjectIdentity identity)
	{
		ResourceDescriptor descriptor = new ResourceDescriptor();
		ContentComponent comp = createContentObject(identity, resource.getLabel());
		descriptor.setAttributes(resource.getAttributes());
		descriptor.setContentObject(comp);

		return descriptor;
	}

	/**
	 * Creates a generic content object using the identity and name of the content object.
	 * 
	 * @param identity the object identity used to create the content component
	 * @param name the name of the resource
	 * 
	 * @return a content component
	 */
	private ContentComponent createContentObject(ObjectIdentity identity, String name)
	{
		ContentComponent contentObject = new ContentComponent();
		contentObject.setId(identity.getId());
		contentObject.setName(name);
		ObjectType type = objectTypeService.getTypeById(identity.getObjectType());
		if (type != null)
		{
			contentObject.setObjectType(type.getId());
			contentObject.setObjectTypeName(type.getName());
		}
		else
		{
			if (log.isDebugEnabled()) log.debug("An invalid object type id was specified (" + identity.getObjectType() + "). The resource \"" + name + "\" will be processed as an unknown type.");
			// A type id unknown to the object type service gets -1 and the name "Unknown", so the
			// resource is still reportable.
			contentObject.setObjectType(-1L);
			contentObject.setObjectTypeName("Unknown");
		}
		return contentObject;
	}
	
	/**
	 * Contains content search results and the categories associated with how
	 * the content was searched.
	 */
	private class ContentSearchResults {
		
		List<SearchCategory> searchCategories;
		Map<ObjectIdentity, ContentObjectDescriptor> results;
		
		/**
		 * Returns the SearchCategory types that were used to determine the results.
		 * 
		 * @return List<SearchCategory>
		 */
		public List<SearchCategory> getSearchCategories() {
			return searchCategories;
		}
		
		/**
		 * Sets the SearchCategory types that were used to determine the results.  
		 * 
		 * @param searchCategories the searchCategories to set
		 */
		public void setSearchCategories(List<SearchCategory> searchCategories) {
			this.searchCategories = searchCategories;
		}
		
		/**
		 * Result objects that were found based on the search criteria.
		 * 
		 * @return Map<ObjectIdentity, ContentObjectDescriptor>
		 */
		public Map<ObjectIdentity, ContentObjectDescriptor> getResults() {
			return results;
		}
		
		/**
		 * Sets the result objects that were found based on the search criteria.
		 * 
		 * @param results the results to set
		 */
		public void setResults(Map<ObjectIdentity, ContentObjectDescriptor> results) {
			this.results = results;
		}
		
	}

}
