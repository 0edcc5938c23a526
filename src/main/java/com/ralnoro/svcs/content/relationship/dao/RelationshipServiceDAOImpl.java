/*
 * Stores resources, their name/value attributes and typed links between them (a source resource
 * and a dependent resource) through MyBatis mappers, and translates external ids through an
 * id-mapping service. Many methods first run validateResource. When resourceId is 0, they then
 * look the stored row up by object type and id, run mapper statements, and log and wrap failures
 * in RelationshipException. Deletes go from attribute rows to relationship rows to resource rows.
 * Reads of the relationship graph use either one bulk custom query or filtered per-resource
 * queries. A depth walk uses the inner RelationshipLevels class and a shared map of visited ids.
 * The format string from getAPIRelationshipsFormatInfo is computed once from the database vendor
 * and cached, and it selects which of these read strategies is used.
 */
package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.framework.annotation.services.ServerEnvironment;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ObjectExistsException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.relationship.client.ExternalResource;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipAttribute;
import com.ralnoro.svcs.content.relationship.client.RelationshipDirection;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipFilter;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipT;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.ResourceAttribute;
import com.ralnoro.svcs.content.relationship.client.ResourceFilter;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;
import com.ralnoro.svcs.content.relationship.client.idmapping.IdMappingService;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipAttributeExample;
import com.ralnoro.svcs.content.relationship.dao.model.RelationshipExample;
import com.ralnoro.svcs.content.relationship.dao.model.ResourceAttributeExample;
import com.ralnoro.svcs.data.dao.mybatis.MyBatisDatabaseIdProvider;
import com.ralnoro.svcs.data.vendor.DatabaseVendor;
import com.ralnoro.text.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring-managed DAO: the mapper fields are field-injected, the two services arrive through the
 * setter methods, and SqlSessionDaoSupport is the base class.
 */
@Qualifier("sas.svcs.content.relationship")
@ServerEnvironment
public class RelationshipServiceDAOImpl extends SqlSessionDaoSupport implements RelationshipServiceDAO {

    /**
     * Every catch block in this class logs the exception message here at debug level before
     * wrapping or rethrowing it.
     */
    Logger _logger = Logger.getLogger(this.getClass());

    /**
     * Read only by getAPIRelationshipsFormatInfo, which asks MyBatisDatabaseIdProvider for the
     * vendor id of this data source.
     */
    @Autowired DataSource _dataSource = null;
    @Autowired ResourceMapper _resourceMapper = null;
    @Autowired RelationshipMapper _relationshipMapper = null;
    /**
     * Serves the filter-driven reads: resources matching a MyBatisResourceFilter and related
     * resources for one object under a MyBatisRelationshipFilter.
     */
    @Autowired RelationshipReportingMapper _relationshipReportingMapper = null;
    @Autowired RelationshipTypeMapper _relationshipTypeMapper = null;
    /**
     * Rows of name/value attributes attached to resources, keyed by resourceId and name.
     */
    @Autowired ResourceAttributeMapper _attributeMapper = null;
    /**
     * Rows of name/value attributes attached to relationships, keyed by relationshipId and name.
     */
    @Autowired RelationshipAttributeMapper _relAttributeMapper = null;
    /**
     * Hand-written statements: lookup by identity and type, dependent and used-by lists, bulk
     * attribute deletes, and the relationship-model queries.
     */
    @Autowired RelationshipCustomMapper _customMapper = null;

    /**
     * Maps an external identity (object type plus external id) to an internal ObjectIdentity in
     * the RELATIONSHIP_SERVICE_NAMESPACE. It is used by validateResource, by the fallback in
     * getResource, by deleteResource, and by every ResourceMappingUtil call.
     */
    IdMappingService _externalObjectService = null;
    /**
     * Used only by createResourceFilter, to turn type names from a ResourceFilter into numeric
     * type ids.
     */
    private ObjectTypeService _objectTypeService;

    /**
     * Stays null until the first call of getAPIRelationshipsFormatInfo, which then stores either
     * the TO or the BOTH direction string here.
     */
    private String _relationshipsFormatInfo = null;


    /**
     * Upserts a resource for addRelationships and replaceRelationships. It resolves the database
     * key, creates the row when it is missing, writes the row, then makes the stored attributes
     * match the caller's map. It matches updateResource except that a blank label from the caller
     * is replaced by the stored label.
     */
    @Transactional
    private Resource updateRelationshipResource(Resource resource) throws RelationshipException {
        if (null==resource) {
            return null;
        }

        // Must run before the lookup below, because for an ExternalResource with a blank id it
        // fills in the internal id that getResource is called with.
        validateResource(resource);

        //mapped with external id and unmapped, but preexisting?
        if (resource.getResourceId() == 0) {
          Resource fetchedResource = this.getResource(resource.getObjectType(), resource.getId());
          if (fetchedResource == null) {
            try {
              // The created copy replaces the caller's object, so the update and attribute sync
              // below act on the copy returned by createResource.
              resource = this.createResource(resource);
            }
            catch (ObjectExistsException e) {
              //this should never happen, since it wasn't found above
            }
          }
          else {
            resource.setResourceId(fetchedResource.getResourceId());
            // Without this, the full-row update below would write the caller's null or empty label
            // over the stored one.
            if((resource.getLabel()==null)||(resource.getLabel().isEmpty())) {
              resource.setLabel(fetchedResource.getLabel());
            }
          }
        }

        try {
            Date analysisDate = resource.getAnalysisDate();
            // Only a null date or a negative time is replaced by the current time here; a time of
            // exactly 0 is kept, whereas createResource also replaces 0.
            if ((null==analysisDate) || (analysisDate.getTime()<0L)) {
                resource.setAnalysisDate(new Date(System.currentTimeMillis()));
            }
            // If no row matches the key, the row is inserted instead. If a row with the same type
            // and id exists under another key, createResource throws ObjectExistsException, which
            // the catch below wraps.
            int row = _resourceMapper.updateByPrimaryKey(resource);
            if (row==0) {
                resource = this.createResource(resource);
            }

            ResourceAttributeExample example = new ResourceAttributeExample();
            example.createCriteria().andResourceIdEqualTo(resource.getResourceId());
            List<ResourceAttribute> existingAttrs = _attributeMapper.selectByExample(example);

            // A working copy, so the removals made during the sync never touch the caller's
            // attribute map.
            Map<String, String> attributes = new HashMap<String, String>(resource.getAttributes());
            // Three-way sync. For stored {a=1, b=2} and caller {b=3, c=4}: a is deleted, b is
            // updated to 3 and dropped from the copy, and c is left for the insert loop. A caller
            // key mapped to null reads as absent, so its stored row is deleted.
            for (ResourceAttribute existingAttr : existingAttrs) {
                String value = attributes.get(existingAttr.getName());
                if (null == value) {
                    ResourceAttributeExample toDelete = new ResourceAttributeExample();
                    ResourceAttributeExample.Criteria crit = toDelete.createCriteria().andResourceIdEqualTo(resource.getResourceId());
                    crit.andNameEqualTo(existingAttr.getName());
                    int rows = _attributeMapper.deleteByExample(toDelete);
                    this._logger.debug("Removed " + rows + " attribute(s) name=" + existingAttr.getName() + " from resource=" + resource.toString());
                } else {
                    // Equal values cause no write, so attributes that did not change produce no
                    // update statement.
                    if (!value.equals(existingAttr.getValue())) {
                        existingAttr.setValue(value);
                        ResourceAttributeExample toUpdate = new ResourceAttributeExample();
                        ResourceAttributeExample.Criteria crit = toUpdate.createCriteria().andResourceIdEqualTo(resource.getResourceId());
                        crit.andNameEqualTo(existingAttr.getName());
                        int rows = _attributeMapper.updateByExample(existingAttr, toUpdate);
                        this._logger.debug("Updated " + rows + " attribute(s) name=" + existingAttr.getName() + " from resource=" + resource.toString());
                    }
                    // Removing handled names leaves only the brand-new names in the working copy
                    // for the insert loop below.
                    attributes.remove(existingAttr.getName());
                }
            }
            // Each name left in the copy gets its own inserted row, keyed by the resource's
            // database key.
            for (String key : attributes.keySet()) {
                ResourceAttribute record = new ResourceAttribute();
                record.setResourceId(resource.getResourceId());
                record.setName(key);
                record.setValue(attributes.get(key));

                int rows = _attributeMapper.insert(record);
                this._logger.debug("Added " + rows + " attribute name=" + record.getName() + " from resource=" + resource.toString());
            }
            return resource;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Setter injection for the id-mapping service stored in _externalObjectService.
     */
    @Autowired
    public void setMappingObjectService(IdMappingService externalObjectService)
    {
        _externalObjectService = externalObjectService;
    }


    /**
     * Setter injection for the service that createResourceFilter uses to resolve type names.
     */
    @Autowired
    public void setObjectTypeService(ObjectTypeService objectTypeService)
    {
        _objectTypeService = objectTypeService;
    }



    /**
     * Looks up a resource by object type and id, trying the id first as an internal id and then as
     * an external one. Example: with no row for (5, "ext-1") and a mapping from that pair to (5,
     * "abc"), the method returns getResource(5, "abc"). It returns null when neither step finds
     * anything.
     */
    @Override
    public Resource getResource(long objectType, String id) throws RelationshipException {
        try {
            Resource r = null;
            List<Resource> items = _customMapper.selectByIdentityAndType(objectType,
                    id);
            // When several rows match, only the first one returned by the mapper is used.
            if(items.size()>0){
                r=items.get(0);
            }
            if (r != null) {
                // A stored row is passed through ResourceMappingUtil.processForExternalId before
                // it is returned.
                return ResourceMappingUtil.processForExternalId(r, _externalObjectService);
            } else {

                ObjectIdentity objId = _externalObjectService.getObjectIdentity(
                        new ExternalIdentity(objectType, id), ResourceMappingUtil.RELATIONSHIP_SERVICE_NAMESPACE);

                if (null == objId) {
                    return null;
                }
                // Recursive call with the mapped internal identity; if that also has no row, the
                // mapping service is consulted again for the new pair.
                return this.getResource(objId.getObjectType(), objId.getId());
            }
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Inserts a bare resource with no attributes and the current time as its analysis date. The
     * existence check goes through getResource, so an id that only matches through the external-id
     * mapping also counts as existing.
     */
    @Override
    @Transactional
    public Resource createResource(String label, long objectType, String id) throws RelationshipException,
            ObjectExistsException {

        try {
            // A null or empty id makes Assert.hasLength throw IllegalArgumentException, which the
            // generic catch wraps in RelationshipException.
            Assert.hasLength(id);

            Resource existing = this.getResource(objectType,id);
            if(existing!=null){
                throw new ObjectExistsException();
            }

            Resource insert = new Resource();
            insert.setId(id);
            insert.setObjectType(objectType);
            insert.setLabel(label);
            insert.setAnalysisDate(new Date(System.currentTimeMillis()));
            int rows = _resourceMapper.insertSelective(insert);
            if (0 == rows) {
                throw new RelationshipException("No rows changed with createResource");
            }


            return insert;
        } catch (ObjectExistsException e) {
            throw e;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }



    /**
     * Inserts a copy of the given resource plus its named attributes. Unlike the other overload it
     * has no surrounding try, so an IllegalArgumentException from Assert and the checked
     * exceptions from validateResource and getResource reach the caller as they are.
     */
    @Override
    @Transactional
    public Resource createResource(Resource resource) throws RelationshipException, ObjectExistsException {
      // May fill in the id of an ExternalResource before the Assert below checks it.
      validateResource(resource);
        
      Assert.hasLength(resource.getId());
      Resource existing = this.getResource(resource.getObjectType(), resource.getId());

      if (null != existing) {
        throw new ObjectExistsException();
      }

      // The copy keeps the caller's subtype, Resource or ExternalResource, but only the analysis
      // date, label, object type and id are copied into it.
      Resource created;
      if (resource instanceof ExternalResource) {
          created = new ExternalResource();
      } else {
          created = new Resource();
      }
      Date analysisDate = resource.getAnalysisDate();
      // A null date or a time of 0 or less becomes the current time. For example, new Date(0) is
      // replaced here, but it would be kept by updateResource.
      if ((null==analysisDate) || (analysisDate.getTime()<=0L)) {
          created.setAnalysisDate(new Date(System.currentTimeMillis()));
      } else {
          created.setAnalysisDate(analysisDate);
      }
      created.setLabel(resource.getLabel());
      created.setObjectType(resource.getObjectType());
      created.setId(resource.getId());
      // created.getResourceId() is read after this insert to key each attribute row, so the insert
      // must leave the generated key on created.
      int rows = _resourceMapper.insertSelective(created);
      if (0 == rows) {
          throw new RelationshipException("Unable to create new resource.");
      }

      Map<String, String> existingProps = created.getAttributes();

      List<ResourceAttribute> attributeMap = resource.getAttributeMap();
      if ((null != attributeMap) && (attributeMap.size()>0)) {
          Map<String, String> newAttributes = new HashMap<String, String>();

          for (ResourceAttribute attr : attributeMap) {
              // Skips attributes with a null or empty name and names already present in the new
              // object's attribute map.
              if ((attr.getName()!=null) && (attr.getName().length() > 0)
                      && (!existingProps.containsKey(attr.getName()))) {
                  ResourceAttribute record = new ResourceAttribute();
                  record.setResourceId(created.getResourceId());
                  record.setName(attr.getName());
                  record.setValue(attr.getValue());

                  rows = _attributeMapper.insert(record);
                  _logger.debug("Added " + rows + " attribute name=" + record.getName() + " from resource=" + resource.toString());
                  newAttributes.put(attr.getName(), attr.getValue());
              }
          }
          // The attribute map is replaced only when the input list was non-empty, and it holds
          // exactly the attributes inserted above.
          created.setAttributes(newAttributes);
      }

      // created is passed through processForExternalId before it is returned.
      ResourceMappingUtil.processForExternalId(created, _externalObjectService);

      return created;
    }

    /**
     * Only ExternalResource instances are affected; a plain Resource or null passes unchanged.
     * With a blank id, the internal id comes from createObjectIdentity for (object type, external
     * id). With an id already set, that same call is made and its id must match, ignoring case:
     * "ABC" against "abc" passes, while a different id throws with the formatted message.
     * Read-only methods call this too, so they also call createObjectIdentity.
     */
    private void validateResource(Resource resource) throws RelationshipException {
      if (resource instanceof ExternalResource) {
        if (resource.getId() == null || resource.getId().isEmpty()) {
            ObjectIdentity objId = _externalObjectService.createObjectIdentity(new ExternalIdentity(
                    resource.getObjectType(), ((ExternalResource) resource).getExternalId()), ResourceMappingUtil.RELATIONSHIP_SERVICE_NAMESPACE);
            resource.setId(objId.getId());          
        } else {
           ObjectIdentity objId = _externalObjectService.createObjectIdentity(new ExternalIdentity(
                   resource.getObjectType(), ((ExternalResource) resource).getExternalId()), ResourceMappingUtil.RELATIONSHIP_SERVICE_NAMESPACE);

           if (!objId.getId().equalsIgnoreCase(resource.getId())) {
               throw new RelationshipException(Message.format(
                       RB.getString("RelationshipTypeServiceDAOImpl.IdsDoNotMatch.fmt"),
                       objId.getId(), resource.getId()));  
           }
        }
      }
    }

    /**
     * Deletes one resource in a fixed order: resolve the key, delete the resource's attribute
     * rows, delete its outgoing relationships through removeAllDependentResources, delete the
     * resource row, and finally drop the external-id mapping. A null resource does nothing.
     */
    @Override
    @Transactional
    public void deleteResource(Resource resource) throws RelationshipException, ObjectNotFoundException {
      try {
        if (null != resource) {
            validateResource(resource);
            
          int rows;
          if (resource.getResourceId() == 0) {
              Resource fetchedResource = this.getResource(resource.getObjectType(), resource.getId());
              if(fetchedResource==null){
                  // Propagates unwrapped through the dedicated catch below, so callers can tell
                  // "not found" apart from other failures.
                  throw new ObjectNotFoundException();
              }
              resource.setResourceId(fetchedResource.getResourceId());
          }

          rows = _customMapper.deleteAllAttributes(resource);

          if (0 == rows) {
              _logger.debug("No attributes found to remove from resource=" + resource.toString());
          } else {
              _logger.debug("Removed " + rows + " attributes from resource=" + resource.toString());
          }

          // Only relationships whose resourceId is this resource, meaning it is the source, are
          // selected by that method.
          removeAllDependentResources(resource);

          rows = _resourceMapper.deleteByPrimaryKey(resource.getResourceId());
          if (0 == rows) {
              _logger.debug("No object found to delete by id=" + resource.getResourceId());
              // This RelationshipException is raised inside the try, so the generic catch wraps it
              // in a second RelationshipException.
              throw new RelationshipException("No row found to delete with id=" + resource);
          } else {
              _logger.debug("Removed " + rows + " resource(s)");
          }
          // The mapping entry is removed only after the row delete has succeeded, so a failed
          // delete leaves the external id still resolvable.
          if (resource instanceof ExternalResource) {
              _externalObjectService.deleteExternalIdentity(new ExternalIdentity(resource.getObjectType(),
                      ((ExternalResource) resource).getExternalId()), ResourceMappingUtil.RELATIONSHIP_SERVICE_NAMESPACE);
              _logger.debug("Removed " + ((ExternalResource) resource).getExternalId() + " for object type " +
                      resource.getObjectType() + " from mapping service.");
          }
        }
      }
      catch (ObjectNotFoundException e) {
          this._logger.debug(e.getLocalizedMessage());
          throw e;    
      }
      catch (Exception e) {
          this._logger.debug(e.getLocalizedMessage());
          throw new RelationshipException(e);
      }
    }

    /**
     * Makes the stored dependents of one type match the given list exactly. Membership is decided
     * with List.contains, that is, with Resource.equals. For example, stored {A, B} and given {B,
     * C}: the A link and its attributes are deleted and a C link is inserted. The dependencies
     * must already carry their resourceIds, because validateResources only checks or fills the
     * ids.
     */
    @Override
    @Transactional
    public boolean updateDependentResources(Resource resource, String dependencyType, List<Resource> dependencies)
            throws RelationshipException {
        try {
            validateResource(resource);
            validateResources(dependencies);
            
            ArrayList<Resource> toDelete = new ArrayList<Resource>();
            ArrayList<Resource> toAdd = new ArrayList<Resource>();
            List<Resource> existing = getDependentResources(resource, dependencyType);
            if (null != existing) {
                for (Resource res : existing) {
                    if (!dependencies.contains(res)) {
                        toDelete.add(res);
                    }
                }
                for (Resource res : dependencies) {
                    if (!existing.contains(res)) {
                        toAdd.add(res);
                    }
                }
            } else {
                toAdd.addAll(dependencies);
            }
            // For each stale link, its relationship attribute rows are deleted before the
            // relationship rows themselves.
            for (Resource staleResource : toDelete) {
                RelationshipExample example = new RelationshipExample();
                example.createCriteria().andRelTypeEqualTo(dependencyType).andResourceIdEqualTo(resource.getResourceId())
                        .andDependentResourceIdEqualTo(staleResource.getResourceId());
                for (RelationshipT rel : _relationshipMapper.selectByExample(example)) {
                    _customMapper.deleteAllRelationshipAttributes(rel);
                }
                _relationshipMapper.deleteByExample(example);
            }

            // One RelationshipT is reused for every insert; only the dependent id changes between
            // calls.
            RelationshipT rel = new RelationshipT();
            rel.setRelationshipType(dependencyType);
            rel.setResourceId(resource.getResourceId());

            for (Resource newResource : toAdd) {
                rel.setDependentResourceId(newResource.getResourceId());
                _relationshipMapper.insert(rel);
            }
            return true;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Runs validateResource on each element. A null list throws NullPointerException here, which
     * every caller's catch wraps.
     */
    private void validateResources(List<Resource> dependencies) throws RelationshipException {
      for (Iterator<Resource> iterator = dependencies.iterator(); iterator.hasNext();) {
        Resource resource = iterator.next();
        validateResource(resource);   
      }
    }

    /**
     * Adds only the dependents not yet linked under this type; existing links are left alone. It
     * returns true when there is nothing to add or when at least one insert reports a row, and
     * false only when every insert reports 0 rows.
     */
    @Override
    @Transactional
    public boolean addDependentResources(Resource resource, String dependencyType, List<Resource> dependencies)
            throws RelationshipException {
        boolean returnValue = false;
        try {
            validateResource(resource);
            validateResources(dependencies);
            
            ArrayList<Resource> toAdd = new ArrayList<Resource>();
            List<Resource> existing = getDependentResources(resource, dependencyType);
            if (null != existing) {
                for (Resource res : dependencies) {
                    if (!existing.contains(res)) {
                        toAdd.add(res);
                    }
                }
            } else {
                toAdd.addAll(dependencies);
            }

            RelationshipT rel = new RelationshipT();
            rel.setRelationshipType(dependencyType);
            rel.setResourceId(resource.getResourceId());

            if (toAdd.size() > 0) {
                int rows = 0;
                for (Resource newResource : toAdd) {
                    rel.setDependentResourceId(newResource.getResourceId());
                    rows += _relationshipMapper.insert(rel);
                }
                if (rows > 0) {
                    returnValue = true;
                }
            } else {
                returnValue = true;
            }
            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Deletes every relationship in which the resource is the source, clearing each relationship's
     * attribute rows before the relationship row. A null resource returns at once.
     */
    @Override
    @Transactional
    public void removeAllDependentResources(Resource resource) throws RelationshipException, ObjectNotFoundException {
        try {
            if(resource == null)
            {
                return;
            }
            else {
                validateResource(resource);
                
                if (resource.getResourceId() == 0) {
                    // The local reference is replaced by the stored row, so the caller's object
                    // keeps resourceId 0.
                    resource=this.getResource(resource.getObjectType(), resource.getId());
                    if(resource==null){
                        // Thrown inside the try, so the generic catch turns it into a
                        // RelationshipException instead of letting the declared
                        // ObjectNotFoundException through.
                        throw new ObjectNotFoundException();
                    }
                }
    
                RelationshipExample example = new RelationshipExample();
                example.createCriteria().andResourceIdEqualTo(resource.getResourceId());
                List<RelationshipT> items = _relationshipMapper.selectByExample(example);
    
                for (RelationshipT rel : items) {
                    int rows = _customMapper.deleteAllRelationshipAttributes(rel);
                    if (0 == rows) {
                        _logger.debug("No attributes found to remove from relationship=" + rel.toString());
                    } else {
                        _logger.debug("Removed " + rows + " attributes from relationship=" + rel.toString());
                    }
    
                    RelationshipExample example2 = new RelationshipExample();
                    // Each row is deleted by its own relationshipId, so only the relationship
                    // whose attributes were just cleared is removed.
                    example2.createCriteria().andRelationshipIdEqualTo(rel.getRelationshipId());
                    rows = _relationshipMapper.deleteByExample(example2);
                    _logger.debug("Removed " + rows + " dependencies from resource=" + resource.toString());
                }
            }
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Removes the links of one type to those listed dependents that are currently linked; listed
     * resources that are not linked are ignored. It returns true unless an exception occurs.
     */
    @Override
    @Transactional
    public boolean removeDependentResources(Resource resource, String dependencyType, List<Resource> dependencies)
            throws RelationshipException {

        try {
            validateResource(resource);
            validateResources(dependencies);
            
            ArrayList<Resource> toDelete = new ArrayList<Resource>();
            List<Resource> existing = getDependentResources(resource, dependencyType);
            if (null != existing) {
                for (Resource res : existing) {
                    if (dependencies.contains(res)) {
                        toDelete.add(res);
                    }
                }
            }

            for (Resource depResource : toDelete) {
                RelationshipExample example = new RelationshipExample();
                example.createCriteria().andRelTypeEqualTo(dependencyType).andResourceIdEqualTo(resource.getResourceId())
                        .andDependentResourceIdEqualTo(depResource.getResourceId());

                // Attribute rows are cleared only for the first matching relationship, while the
                // delete below removes every row matching the triple.
                List<RelationshipT> items = _relationshipMapper.selectByExample(example);
                if(items.size()>0){
                    RelationshipT rel=items.get(0);
                    _customMapper.deleteAllRelationshipAttributes(rel);
                }

                int rows = _relationshipMapper.deleteByExample(example);
                if (0 == rows) {
                    _logger.debug("No relationship found to delete for resource=" + resource.getId()
                            + " and associated resource=" + depResource.getId());
                }
            }
            return true;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Lists the dependents of one relationship type. The query uses resource.getResourceId()
     * exactly as given, with no lookup, so a resource with key 0 finds only rows stored under 0.
     * It returns a fresh list of results passed through processForExternalIds.
     */
    @Override
    public List<Resource> getDependentResources(Resource resource, String depType) throws RelationshipException {
        List<Resource> returnValue = new ArrayList<Resource>();
        try {
            validateResource(resource);

            RelationshipT example = new RelationshipT();
            example.setResourceId(resource.getResourceId());
            example.setRelationshipType(depType);

            List<Resource> items = _customMapper.selectDependentByType(example);

            List<Resource> processedItems = ResourceMappingUtil.processForExternalIds(items, _externalObjectService);
            returnValue.addAll(processedItems);

            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Same as the typed overload, but dependents of every relationship type are returned.
     */
    @Override
    public List<Resource> getDependentResources(Resource resource) throws RelationshipException {
        List<Resource> returnValue = new ArrayList<Resource>();
        try {
            validateResource(resource);
            
            RelationshipT example = new RelationshipT();
            example.setResourceId(resource.getResourceId());

            List<Resource> items = _customMapper.selectDependent(example);

            List<Resource> processedItems = ResourceMappingUtil.processForExternalIds(items, _externalObjectService);
            returnValue.addAll(processedItems);

            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Reverse direction: it lists the resources that link to this one, with the given resource on
     * the dependent side of the query.
     */
    @Override
    public List<Resource> getUsedByResources(Resource resource) throws RelationshipException {
        List<Resource> returnValue = new ArrayList<Resource>();
        try {
            validateResource(resource);
            RelationshipT example = new RelationshipT();
            example.setDependentResourceId(resource.getResourceId());

            List<Resource> items = _customMapper.selectUsedBy(example);

            List<Resource> processedItems = ResourceMappingUtil.processForExternalIds(items, _externalObjectService);
            returnValue.addAll(processedItems);

            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Reverse direction limited to one relationship type; it also relies on the caller-supplied
     * resourceId.
     */
    @Override
    public List<Resource> getUsedByResourcesByDependencyType(Resource resource, String depType)
            throws RelationshipException {

List<Resource> returnValue = new ArrayList<Resource>();
        try {
          validateResource(resource);
          
            RelationshipT example = new RelationshipT();
            example.setDependentResourceId(resource.getResourceId());
            example.setRelationshipType(depType);

            List<Resource> items = _customMapper.selectUsedByByType(example);

            List<Resource> processedItems = ResourceMappingUtil.processForExternalIds(items, _externalObjectService);
            returnValue.addAll(processedItems);
            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Dependents restricted by their object type; the whole resource object is handed to the
     * mapper.
     */
    @Override
    public List<Resource> getDependentResourcesByObjectType(Resource resource, long objectType)
            throws RelationshipException {
        List<Resource> returnValue = new ArrayList<Resource>();
        try {
          validateResource(resource);
          
            List<Resource> items = _customMapper.selectDependentByObjectType(resource, objectType);

            List<Resource> processedItems = ResourceMappingUtil.processForExternalIds(items, _externalObjectService);
            returnValue.addAll(processedItems);

            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Collects resources of several object types, one query per distinct type. For example,
     * arguments (3, 3, 7) produce two queries. Results are grouped in HashSet iteration order, not
     * argument order, and no arguments give an empty list.
     */
    @Override
    public List<Resource> getResourcesByType(long... objectTypes) throws RelationshipException {

        List<Resource> returnValue = new ArrayList<Resource>();
        try {
            Set<Long> setTypes = new HashSet<Long>();
            for(long objectType : objectTypes ) {
                setTypes.add(objectType);
            }
            for(long objectType : setTypes ) {
                List<Resource> list = _customMapper.selectByType(objectType);
                List<Resource> processedList = ResourceMappingUtil.processForExternalIds(list, _externalObjectService);
                returnValue.addAll(processedList);
            }
            return returnValue;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Empties all four tables, clearing resource and relationship attributes first, then
     * relationships, then resources. Each delete receives a null example. It returns true only if
     * at least one resource row was deleted, so already-empty tables give false.
     */
    @Override
    @Transactional
    public boolean removeAllResources() throws RelationshipException {
        boolean returnValue = false;
        try {
            _attributeMapper.deleteByExample(null);
            _relAttributeMapper.deleteByExample(null);
            _relationshipMapper.deleteByExample(null);
            int rows = _resourceMapper.deleteByExample(null);
            if (rows > 0) {
                returnValue = true;
            }
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
        return returnValue;
    }

    /**
     * Writes only the analysis date, found by key, and returns true only when exactly one row
     * changed. The key is taken from the caller and is not looked up, so a resource with
     * resourceId 0 updates no stored resource.
     */
    @Override
    @Transactional
    public boolean setAnalysisDate(Resource resource, Date analysisDate) throws RelationshipException {
        boolean returnValue = false;
        try {
            validateResource(resource);

            // The row is found by its key, resourceId; the type is written back unchanged.
            Resource record = new Resource();
            record.setResourceId(resource.getResourceId());
            record.setId(resource.getId());
            record.setObjectType(resource.getObjectType());
            record.setAnalysisDate(analysisDate);
            int rows = _resourceMapper.updateByPrimaryKeySelective(record);
            if (rows == 1) {
                returnValue = true;
            }

        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
        return returnValue;
    }

    /**
     * Public upsert with the same steps as updateRelationshipResource, except that a null or empty
     * label from the caller is written as it is, not replaced by the stored label.
     */
    @Override
    @Transactional
    public Resource updateResource(Resource resource) throws RelationshipException {
        if (null==resource) {
            return null;
        }

        validateResource(resource);
        
        //mapped with external id and unmapped, but preexisting?
        if (resource.getResourceId() == 0) {
          Resource fetchedResource = this.getResource(resource.getObjectType(), resource.getId());
          if (fetchedResource == null) {
            try {
              resource = this.createResource(resource);
            }
            catch (ObjectExistsException e) {
              //this should never happen, since it wasn't found above
            }
          }
          else {
            resource.setResourceId(fetchedResource.getResourceId());
          }
        }


        // Failures from here on are logged and wrapped. The lookup and creation above run outside
        // this try, so their exceptions propagate as thrown.
        try {
            Date analysisDate = resource.getAnalysisDate();
            if ((null==analysisDate) || (analysisDate.getTime()<0L)) {
                resource.setAnalysisDate(new Date(System.currentTimeMillis()));
            }
            int row = _resourceMapper.updateByPrimaryKey(resource);
            if (row==0) {
                resource = this.createResource(resource);
            }

            ResourceAttributeExample example = new ResourceAttributeExample();
            example.createCriteria().andResourceIdEqualTo(resource.getResourceId());
            List<ResourceAttribute> existingAttrs = _attributeMapper.selectByExample(example);

            Map<String, String> attributes = new HashMap<String, String>(resource.getAttributes());
            for (ResourceAttribute existingAttr : existingAttrs) {
                String value = attributes.get(existingAttr.getName());
                if (null == value) {
                    ResourceAttributeExample toDelete = new ResourceAttributeExample();
                    ResourceAttributeExample.Criteria crit = toDelete.createCriteria().andResourceIdEqualTo(resource.getResourceId());
                    crit.andNameEqualTo(existingAttr.getName());
                    int rows = _attributeMapper.deleteByExample(toDelete);
                    this._logger.debug("Removed " + rows + " attribute(s) name=" + existingAttr.getName() + " from resource=" + resource.toString());
                } else {
                    if (!value.equals(existingAttr.getValue())) {
                        existingAttr.setValue(value);
                        ResourceAttributeExample toUpdate = new ResourceAttributeExample();
                        ResourceAttributeExample.Criteria crit = toUpdate.createCriteria().andResourceIdEqualTo(resource.getResourceId());
                        crit.andNameEqualTo(existingAttr.getName());
                        int rows = _attributeMapper.updateByExample(existingAttr, toUpdate);
                        this._logger.debug("Updated " + rows + " attribute(s) name=" + existingAttr.getName() + " from resource=" + resource.toString());
                    }
                    attributes.remove(existingAttr.getName());
                }
            }
            for (String key : attributes.keySet()) {
                ResourceAttribute record = new ResourceAttribute();
                record.setResourceId(resource.getResourceId());
                record.setName(key);
                record.setValue(attributes.get(key));

                int rows = _attributeMapper.insert(record);
                this._logger.debug("Added " + rows + " attribute name=" + record.getName() + " from resource=" + resource.toString());
            }
            return resource;
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Returns the reporting mapper's result directly. Unlike the other readers, it does not pass
     * the results through processForExternalIds or wrap mapper exceptions.
     */
    @Override
    public List<Resource> getResources(ResourceFilter filter) throws RelationshipException {
        MyBatisResourceFilter resourceFilter = createResourceFilter(filter);

        return _relationshipReportingMapper.selectResourcesByFilter(resourceFilter);
    }

    /**
     * Converts a client ResourceFilter into the mapper filter. A null filter yields an empty
     * filter. A label match type is copied only when it is exactly CONTAINS, EQUALS or STARTSWITH,
     * so "contains" leaves the label set without a match type. Type names are resolved through the
     * object type service: ["A", "Nope"] with only A known gives [id of A]. When no name resolves,
     * setTypes is never called.
     */
    private MyBatisResourceFilter createResourceFilter(ResourceFilter filter) {
        MyBatisResourceFilter resourceFilter = new MyBatisResourceFilter();

        if(null==filter) {
            return resourceFilter;
        }

        if (filter.getLabel() != null) {
            resourceFilter.setLabel(filter.getLabel());
            String matchType = filter.getLabelMatchType();
            if (matchType != null) {
                if (matchType.equals("CONTAINS")) {
                    resourceFilter.setLabelMatchType("CONTAINS");
                } else if (matchType.equals("EQUALS")) {
                    resourceFilter.setLabelMatchType("EQUALS");
                } else if (matchType.equals("STARTSWITH")) {
                    resourceFilter.setLabelMatchType("STARTSWITH");
                }
            }
        }
        List<String> types = filter.getTypes();
        if (types != null) {
            List<Long> typeIds = new ArrayList<Long>();
            for(String type : types) {
                ObjectType objectType = _objectTypeService.getTypeByName(type);
                if(objectType == null) {
                    _logger.debug("Unknown type name set: " + type);
                    continue;
                }
                typeIds.add(objectType.getId());
            }
            if(typeIds.size() > 0) {
                resourceFilter.setTypes(typeIds);
            }
        }

        List<ResourceAttribute> attrs = filter.getAttributes();
        if (null != attrs && !attrs.isEmpty()) {
            for (ResourceAttribute attr : attrs) {

                resourceFilter.addAttribute(attr);
            }
        }
        if (filter.getSinceDate() != null) {
            resourceFilter.setSince(filter.getSinceDate());
            }

        return resourceFilter;
    }

    /**
     * Selects the matching resources and delegates to the list overload; relationshipFilter must
     * be non-null because that overload reads from it straight away.
     */
    @Override
    public List<RelationshipModel> getRelationships(ResourceFilter resourceFilter,
            RelationshipFilter relationshipFilter) throws RelationshipException {
        MyBatisResourceFilter filter = createResourceFilter(resourceFilter);
        List<Resource> resources = _relationshipReportingMapper.selectResourcesByFilter(filter);
        return this.getRelationships(resources, relationshipFilter);
    }

    /**
     * Additive write of one relationship model: it upserts the primary resource, then finds or
     * creates each dependent and each link, and merges link attributes; existing links missing
     * from the model stay. The primary resource is written before the null check on the
     * relationship list, so a model with a null list still updates it before the exception.
     */
    @Override
    public RelationshipModel addRelationships(RelationshipModel relationshipModel) throws RelationshipException {

        Resource resource = relationshipModel.getResource();
        if (resource == null) {
            throw new RelationshipException(RB.getString("RelationshipServiceDAOImpl.ResourceNull.txt"));
        }

        resource = updateRelationshipResource(resource);
        List<Relationship> nodes = relationshipModel.getRelationships();

        if (nodes == null) {
            throw new RelationshipException(RB.getString("RelationshipServiceDAOImpl.RelationshipsNull.txt"));
        }

        RelationshipModel returnModel = new RelationshipModel(resource);
        for (Relationship node : nodes) {
            Resource depResource = node.getResource();
            // An ExternalResource is looked up by its external id, which getResource resolves
            // through the mapping service.
            String id = depResource.getId();
            if (depResource instanceof ExternalResource) {
                id = ((ExternalResource) depResource).getExternalId();
            }
            Resource existing = this.getResource(depResource.getObjectType(), id);
            if (null != existing) {
                // A dependent that already exists is used as stored; its label and attributes from
                // the model are not written.
                depResource = existing;
            } else {
                depResource = updateRelationshipResource(depResource);
            }

            RelationshipT relationship = new RelationshipT();
            relationship.setResourceId(resource.getResourceId());
            relationship.setRelationshipType(node.getRelationshipType());
            relationship.setDependentResourceId(depResource.getResourceId());
            List<RelationshipAttribute> relAttrs = node.getAttributeMap();
            if(relAttrs != null) {
                relationship.setAttributeMap(relAttrs);
            }

            // Finds or inserts the link and syncs its attributes; the returned node carries the
            // link's type and attribute list.
            RelationshipT rel = createRelationship(relationship);

            Relationship returnNode = new Relationship(depResource, rel.getRelationshipType(), rel.getAttributeMap());
            returnModel.addRelationship(returnNode);
        }
        return returnModel;
    }

    /**
     * Like addRelationships, except that when the model reports containsPrimaryResource, every
     * outgoing link of the primary resource is deleted first, so the result holds only the model's
     * links. Every dependent is upserted, even one that already exists. When
     * containsPrimaryResource is false, existing links are kept.
     */
    @Override
    public RelationshipModel replaceRelationships(RelationshipModel relationshipModel) throws RelationshipException, ObjectNotFoundException  {
        RelationshipModel returnModel = new RelationshipModel();
        Resource resource = relationshipModel.getResource();
        resource = updateRelationshipResource(resource);

        returnModel.setResource(resource);

        if(relationshipModel.containsPrimaryResource() == true) {
            removeAllDependentResources(resource);
        }

        List<Relationship> nodes = relationshipModel.getRelationships();

        for (Relationship node : nodes) {
                Resource depResource = node.getResource();
                depResource = updateRelationshipResource(depResource);

                RelationshipT relationship = new RelationshipT();
                relationship.setResourceId(resource.getResourceId());
                relationship.setRelationshipType(node.getRelationshipType());
                relationship.setDependentResourceId(depResource.getResourceId());
                List<RelationshipAttribute> relAttrs = node.getAttributeMap();
                if(relAttrs != null) {
                    relationship.setAttributeMap(relAttrs);
                }

                RelationshipT rel = createRelationship(relationship);

                Relationship returnNode = new Relationship(depResource, rel.getRelationshipType(), rel.getAttributeMap());
                returnModel.addRelationship(returnNode);
        }
        return returnModel;
    }

    /**
     * Find-or-insert for the triple (source, type, dependent): when a matching row exists, the
     * first one is returned and nothing is inserted. The caller reads getRelationshipId() from the
     * returned object to key attribute rows, so an inserted object must come back carrying its
     * generated key.
     */
    @Transactional
    public RelationshipT createRelationship(int resourceId, String relationshipType, int dependentResourceId) throws RelationshipException {
        try {
            RelationshipExample example = new RelationshipExample();
            example.createCriteria().andResourceIdEqualTo(resourceId)
                    .andRelTypeEqualTo(relationshipType).andDependentResourceIdEqualTo(dependentResourceId);
            List<RelationshipT> items = _relationshipMapper.selectByExample(example);
            if(items.size()>0)
            {
                 return items.get(0);
            }
            else
            {
                RelationshipT insert = new RelationshipT();
                insert.setResourceId(resourceId);
                insert.setRelationshipType(relationshipType);
                insert.setDependentResourceId(dependentResourceId);
                int rows = _relationshipMapper.insert(insert);
                if (0 == rows) {
                    throw new RelationshipException("No rows changed with createRelationship");
                }

                return insert;
            }
        } catch (Exception e) {
            this._logger.debug(e.getLocalizedMessage());
            throw new RelationshipException(e);
        }
    }

    /**
     * Ensures the link exists, then merges the given attributes into it: a differing value is
     * updated, a missing name is inserted, and stored names absent from the list are left alone.
     * For example, stored {x=1} and given {x=2, y=3} gives an update of x, an insert of y, and a
     * returned map {x=2, y=3}. The attribute list must be non-null, because it is iterated
     * directly.
     */
    @Transactional
    public RelationshipT createRelationship(RelationshipT relationship) throws RelationshipException {

        RelationshipT insert = createRelationship(relationship.getResourceId(), relationship.getRelationshipType(), relationship.getDependentResourceId());
        List<RelationshipAttribute> attributeMap = relationship.getAttributeMap();
        Map<String, String> newAttributes = new HashMap<String, String>();
        for(RelationshipAttribute attr : attributeMap) {
            RelationshipAttributeExample example = new RelationshipAttributeExample();
            example.createCriteria().andRelationshipIdEqualTo(insert.getRelationshipId())
                                    .andNameEqualTo(attr.getName());
            List<RelationshipAttribute> relAttrList = _relAttributeMapper.selectByExample(example);
            if(relAttrList.size()>0) {
                RelationshipAttribute relAttr = relAttrList.get(0);
                if(!(attr.getValue()).equals(relAttr.getValue())) {
                    relAttr.setValue(attr.getValue());
                    _relAttributeMapper.updateByExampleSelective(relAttr, example);
                }
            }
            else {
                RelationshipAttribute record = new RelationshipAttribute();
                record.setRelationshipId(insert.getRelationshipId());
                record.setName(attr.getName());
                record.setValue(attr.getValue());

                int rows = _relAttributeMapper.insert(record);
                _logger.debug("Added " + rows + " attribute name=" + record.getName() + " from relationship");
            }
            newAttributes.put(attr.getName(), attr.getValue());
        }
        // The returned object's attributes are replaced only when at least one attribute was
        // given.
        if(newAttributes.size()!=0) {
            insert.setAttributes(newAttributes);
        }

        return insert;
    }
    /**
     * Deletes links of one type from the resource, clearing each link's attribute rows first. A
     * null list removes every link of that type; otherwise only the links to the listed dependents
     * are removed. It has no surrounding try, so an ObjectNotFoundException for an unknown primary
     * resource reaches the caller directly.
     */
    @Override
    public void removeRelationships(Resource resource, String relationshipType, List<Resource> dependencies) throws RelationshipException , ObjectNotFoundException
    {
        if(resource.getResourceId() == 0) {
            resource=this.getResource(resource.getObjectType(), resource.getId());
            if(resource==null){
                throw new ObjectNotFoundException();
            }
        }
        if(dependencies != null)
        {
            for(Resource remove : dependencies)
            {
                // A dependent that cannot be found, or whose lookup fails, is skipped with a debug
                // log instead of ending the whole removal.
                boolean continueDelete = true;
                if(remove.getResourceId()==0)
                {
                    try {
                        remove=this.getResource(remove.getObjectType(), remove.getId());
                        if(remove==null) {
                            continueDelete = false;
                        }
                    }
                    catch(RelationshipException e)
                    {
                        this._logger.debug("No resource found matching Id=" + remove.getId() + " and objecType=" + remove.getObjectType());
                        continueDelete = false;
                    }
                }
                if(continueDelete) {
                    RelationshipExample example = new RelationshipExample();
                    example.createCriteria().andResourceIdEqualTo(resource.getResourceId()).andRelTypeEqualTo(relationshipType)
                            .andDependentResourceIdEqualTo(remove.getResourceId());

                    List<RelationshipT> items = _relationshipMapper.selectByExample(example);
                    for (RelationshipT rel : items) {
                        int rows = _customMapper.deleteAllRelationshipAttributes(rel);
                        if (0 == rows) {
                            _logger.debug("No attributes found to remove from relationship=" + rel.toString());
                        } else {
                            _logger.debug("Removed " + rows + " attributes from relationship=" + rel.toString());
                        }
                        RelationshipExample example2 = new RelationshipExample();
                        example2.createCriteria().andRelationshipIdEqualTo(rel.getRelationshipId());
                        rows = _relationshipMapper.deleteByExample(example2);
                        if (0 == rows) {
                            _logger.debug("No relationship found to remove between resource=" + resource.toString() + " and dependent resource=" +
                                    remove.toString() + "of relationship type=" + relationshipType);

                        } else {
                            _logger.debug("Removed relationship between resource=" + resource.toString() + " and dependent resource=" +
                                    remove.toString() + "of relationship type=" + relationshipType);
                        }
                    }
                }
            }
        }
        else {
            // With no dependency list, every relationship of this type whose source is the
            // resource is selected.
            RelationshipExample example = new RelationshipExample();
            example.createCriteria().andResourceIdEqualTo(resource.getResourceId()).andRelTypeEqualTo(relationshipType);
            List<RelationshipT> items = _relationshipMapper.selectByExample(example);
            for (RelationshipT rel : items) {
                int rows = _customMapper.deleteAllRelationshipAttributes(rel);
                if (0 == rows) {
                    _logger.debug("No attributes found to remove from relationship=" + rel.toString());
                } else {
                    _logger.debug("Removed " + rows + " attributes from relationship=" + rel.toString());
                }

                RelationshipExample example2 = new RelationshipExample();
                example2.createCriteria().andRelationshipIdEqualTo(rel.getRelationshipId());
                rows = _relationshipMapper.deleteByExample(example2);
                if (0 == rows) {
                    _logger.debug("No relationship found to remove of relationship type=" + relationshipType );

                } else {
                    _logger.debug("Removed relationship of relationship type=" + relationshipType);
                }
            }
        }
    }

    /**
     * Lazily works out the relationship format from the database vendor and caches it. If the
     * vendor id equals the POSTGRES or ORACLE name, the TO string is stored; any other vendor
     * gives BOTH. A SQLException keeps the POSTGRES default, which also gives TO.
     */
    @Override
    public String getAPIRelationshipsFormatInfo() {
      // POSTGRES and ORACLE use RelationshipDirection.TO, all other databases BOTH
      if (_relationshipsFormatInfo == null) {
          String databaseName = DatabaseVendor.POSTGRES.toString();
          try {
              MyBatisDatabaseIdProvider dbp = new MyBatisDatabaseIdProvider();
              databaseName = dbp.getDatabaseId(_dataSource);
          }
          catch (SQLException e) {
              //keep the default database name
          }
          if ((DatabaseVendor.POSTGRES.toString().equals(databaseName)  || (DatabaseVendor.ORACLE.toString().equals(databaseName)))) {
              _relationshipsFormatInfo = RelationshipDirection.TO.getStringValue();
          }
          else {
              _relationshipsFormatInfo = RelationshipDirection.BOTH.getStringValue();
          }
      }
      return _relationshipsFormatInfo;
    }

    /**
     * Builds relationship models for many resources. In TO format, it collects the database keys,
     * looking up any key that is 0 and dropping resources that cannot be found, and runs one bulk
     * query per chunk. In BOTH format, it runs a depth-2 walk in both directions for each
     * resource. Models are merged by resource id through updateModelMap.
     */
    @Override
    public List<RelationshipModel> getRelationships(List<Resource> resources) throws RelationshipException {

        // only will accept unique relationship models
        Map<Integer, RelationshipModel> modelMap = new HashMap<Integer, RelationshipModel>();

        if (getAPIRelationshipsFormatInfo().equals(RelationshipDirection.TO.getStringValue())) {
            List<Integer> list = new ArrayList<Integer>();
            for(Resource resource : resources ) {
                if(resource.getResourceId()==0)
                {
                    resource=this.getResource(resource.getObjectType(), resource.getId());
                }
                if( resource != null) {
                    list.add(resource.getResourceId());
                }
            }
            // larger id lists are queried in chunks of this size
            int maxBindVariables = 166;
            // Example: 400 keys give three queries over [0,166), [166,332) and [332,400), each
            // merged into modelMap.
            if (list.size() > maxBindVariables) {
                int len = list.size();
                int start = 0;
                do {
                    int end = Math.min(len, start + maxBindVariables);
                    List<RelationshipModel> returnedModels = _customMapper.selectRelationshipsWithIncludes(list.subList(start, end));
                    modelMap =  updateModelMap(modelMap, returnedModels);
                start = end;
                } while (start < len);
                        // all chunks have been merged into modelMap, which is converted to a list below
            }
            else if (list.size()>0){
                // With 1 to 166 keys, the mapper's list is returned as it is, without the
                // per-resource merge that larger lists go through. With no keys, the method falls
                // through and returns an empty list.
                return _customMapper.selectRelationshipsWithIncludes(list);
             }
                // if resourceId list has 0-entries we won't update model Map

            }

        else {
            for (Resource r : resources)   {
                // The depth argument 2 means one level of related resources beyond each resource's
                // own model.
                List<RelationshipModel> modelList = getRelationships(r, null, RelationshipDirection.BOTH, null,2);
                modelMap = updateModelMap(modelMap, modelList);
            }
        }
       return new ArrayList<>(modelMap.values());
    }

    /**
     * Merges models into the given map, which is changed in place and returned. For a repeated
     * resource id, the new model replaces the stored one only when it has strictly more
     * relationships: 2 stored and 3 new means replace, 2 stored and 2 new means keep the first.
     */
    private Map<Integer, RelationshipModel> updateModelMap(Map<Integer, RelationshipModel> modelMap, List<RelationshipModel> returnedModels){
        for (RelationshipModel rm : returnedModels) {
            // the same resource can be returned in more than one model
            if (modelMap.containsKey(rm.getResourceId())) {
                // We want to pick up the model that has the most number of relationships.
                if (modelMap.get(rm.getResourceId()).getRelationships().size() < rm.getRelationships().size()) {
                    modelMap.put(rm.getResourceId(), rm);
                }
            } else {
                modelMap.put(rm.getResourceId(), rm);
            }
        }
        return  modelMap;
    }

    /**
     * Turns related resources into relationship nodes on the given model, which is changed and
     * returned. With TO, the model's resource is looked up as the source and the related resource
     * as the dependent; any other direction reverses the two. Each node takes its type from the
     * first matching relationship row, with that relationship's attributes, and is tagged with the
     * direction.
     */
    private RelationshipModel addResourcesToModel(RelationshipModel model, List<Resource> resourceList, RelationshipDirection direction)
            throws RelationshipException {
        RelationshipModel returned = model;
        Resource resource = model.getResource();
        for(Resource r :  resourceList) {
            Resource depResource = ResourceMappingUtil.processForExternalId(r, _externalObjectService);
            RelationshipExample example = new RelationshipExample();
            if(direction==RelationshipDirection.TO) {
                example.createCriteria().andResourceIdEqualTo(resource.getResourceId()).andDependentResourceIdEqualTo(depResource.getResourceId());
            }
            else {
                example.createCriteria().andResourceIdEqualTo(depResource.getResourceId()).andDependentResourceIdEqualTo(resource.getResourceId());
            }
            List<RelationshipT> relList = _relationshipMapper.selectByExample(example);
            if(relList!=null) {
                RelationshipT rel = relList.get(0);
                Relationship node = new Relationship(depResource, rel.getRelationshipType(),_customMapper.selectRelationshipAttributes(rel.getRelationshipId()));
                node.setDirection(direction);
                returned.addRelationship(node);
            }
        }


        return returned;
    }


    /**
     * Builds one model per input resource from the filter's relationship types, resource filter
     * and attributes; the filter and its attribute map must be non-null. TO or FROM runs one query
     * per resource as passed, with no lookup. BOTH looks each resource up, skips unknown ones, and
     * runs a TO query then a FROM query into one model. A null direction matches neither branch
     * and returns an empty list.
     */
    @Override
    public List<RelationshipModel> getRelationships(List<Resource> resources, RelationshipFilter filter)
            throws RelationshipException {
        List<RelationshipModel> returnModels = new ArrayList<RelationshipModel>();
        MyBatisRelationshipFilter myBatisFilter = new MyBatisRelationshipFilter();
        myBatisFilter.setRelationshipTypes(filter.getRelationshipTypes());
        myBatisFilter.setResourceFilter(createResourceFilter(filter.getResourceFilter()));

        Map<String,String> attrs = filter.getAttributes();
        if(!attrs.isEmpty()) {
            for(String key : attrs.keySet()) {
                RelationshipAttribute attr = new RelationshipAttribute();
                attr.setName(key);
                attr.setValue(attrs.get(key));
                myBatisFilter.addAttribute(attr);
            }
        }




        if(filter.getDirection() == RelationshipDirection.TO || filter.getDirection() == RelationshipDirection.FROM) {
            myBatisFilter.setDirection(filter.getDirection());
            for (Resource resource : resources) {
                RelationshipModel model = new RelationshipModel(resource);
                List<Resource> relatedResources = _relationshipReportingMapper.selectRelationshipsForObject(resource, myBatisFilter);
                model = addResourcesToModel(model, relatedResources, myBatisFilter.getDirection());
                returnModels.add(model);
            }
        }
        if(filter.getDirection() == RelationshipDirection.BOTH) {
            for (Resource res : resources) {

                Resource resource = this.getResource(res.getObjectType(), res.getId());
                if(null != resource) {
                    RelationshipModel model = new RelationshipModel(resource);
                    myBatisFilter.setDirection(RelationshipDirection.TO);
                    List<Resource> relatedResources = _relationshipReportingMapper
                            .selectRelationshipsForObject(resource, myBatisFilter);
                    model = addResourcesToModel(model, relatedResources, myBatisFilter.getDirection());

                    myBatisFilter.setDirection(RelationshipDirection.FROM);
                    relatedResources = _relationshipReportingMapper.selectRelationshipsForObject(resource, myBatisFilter);
                    model = addResourcesToModel(model, relatedResources, myBatisFilter.getDirection());
                    returnModels.add(model);
                }
            }
        }
        return returnModels;
    }
    /**
     * Walks the relationship graph outward from a root model, one level per recursive call, and
     * collects the model of each newly reached resource. _resources is the shared map of the
     * resource ids already visited to the level they were visited at. Because a resource is
     * expanded again only when it is reached at a lower level than before, cycles in the graph end
     * the walk instead of recursing forever.
     */
    private class RelationshipLevels {
        /**
         * Grows across the recursive calls of one walk and is created on first use; each walk gets
         * a new instance.
         */
        protected  List<RelationshipModel> returnModelList = null;
        /**
         * Shared with the caller, which seeds it with the root resource at level 1.
         */
        protected  Map<Integer, Integer> _resources;
        /**
         * Highest level collected; calls with a larger level return at once.
         */
        protected int _depth;

        public RelationshipLevels(Map<Integer, Integer> resources,int depth ) {
            _resources = resources;
            _depth =depth;
        }

        /**
         * One level of the walk. With depth 3 and a root at level 1, the root's neighbours are
         * handled at level 2, their neighbours at level 3, and calls at level 4 return
         * immediately, so at most two levels below the root are collected. A reached resource
         * whose model has no relationships is recorded but neither returned nor expanded. The same
         * list is returned from every call.
         */
        public List<RelationshipModel> getDepths(RelationshipModel rm, List<String> relationshipTypes,
                                                 RelationshipDirection direction, List<Long> objectType, int level) throws RelationshipException {
            if (returnModelList == null)
                returnModelList = new ArrayList<RelationshipModel>();
            if (level > _depth)
                return returnModelList;

            List<Relationship> rnList = rm.getRelationships();
            if (rnList != null) {

                for (Relationship relationshipNode : rnList) {
                    Resource r= relationshipNode.getResource();
                    // The level is recorded before the recursive call. A resource reached again
                    // at the same level or deeper in the same walk is therefore skipped; one
                    // reached again at a lower level is expanded again, its model returned once.
                    Integer visitedAt = _resources.get(r.getResourceId());
                    if (visitedAt == null || visitedAt > level) {
                        _resources.put(r.getResourceId(), level);

                        // Each newly reached resource costs a lookup by type and id plus one
                        // filtered relationship query.
                        RelationshipModel m = getRelationships(r, relationshipTypes, direction,
                                                               objectType);

                        if (m.getRelationships() != null && m.getRelationships().size() > 0) {
                                if (visitedAt == null)
                                    returnModelList.add(m);
                                // recursive call
                                getDepths(m, relationshipTypes, direction, objectType, level+1);


                        }
                    }

                }
            }
            return returnModelList;

        }

    }

    /**
     * Returns the root's model followed by the models reached within depth levels. It returns null
     * when the root cannot be found. A depth of 1 yields only the root, because the walk starts at
     * level 2, and links back to the root are skipped, because it is already recorded at level 1.
     */
    @Override
    public List<RelationshipModel> getRelationships(Resource r, List<String> relationshipTypes,
											RelationshipDirection direction, List<Long> objectType, Integer depth)
                                                throws RelationshipException {
        List<RelationshipModel> returnList = new ArrayList<RelationshipModel>();
        Map<Integer, Integer> resources = new HashMap<>();
        RelationshipModel rm = getRelationships(r, relationshipTypes, direction,
                                                objectType);
        if(null == rm) {
            return null;
        }
        returnList.add(rm);
        resources.put(rm.getResourceId(), 1);
        RelationshipLevels rl = new RelationshipLevels(resources, depth);
        List<RelationshipModel> depths = rl.getDepths(rm, relationshipTypes, direction, objectType, 2);
        returnList.addAll(depths);
        return returnList;
    }

    /**
     * Model of outgoing (TO) links with no type filters. It returns null for an unknown resource,
     * and a model with no relationships when the query returns nothing; otherwise it returns the
     * first model the query returns.
     */
    @Override
    public RelationshipModel getRelationships(Resource resource) throws RelationshipException {
        Resource existing = this.getResource(resource.getObjectType(), resource.getId());
        if (existing == null) {
            return null;
        }
        List<RelationshipModel> rl = _customMapper.selectRelationshipsWithFilters(existing, RelationshipDirection.TO.getStringValue(), null, null);
        if(rl == null||rl.size() == 0) {
            return new RelationshipModel(existing);
        } else {
             return rl.get(0);
        }
    }

    @Override
    public RelationshipModel getRelationships(Resource resource, List<String> relationshipTypes, RelationshipDirection direction,
			List<Long> objectTypes) throws RelationshipException {
        Resource existing = this.getResource(resource.getObjectType(), resource.getId());
        if (existing == null) {
            return null;
        }
        // A null direction is treated as TO, the same direction the single-argument overload uses.
        if(direction == null)
        {
            direction = RelationshipDirection.TO;
        }
        List<RelationshipModel> rml = _customMapper.selectRelationshipsWithFilters(existing, direction.getStringValue(), relationshipTypes, objectTypes);
        // As in the single-argument overload, an empty result still produces a model holding just
        // the stored resource, so callers can tell "no links" apart from "unknown resource"
        // (null).
        if(rml == null || rml.size() == 0) {
            return new RelationshipModel(existing);
        }
        else {
            return rml.get(0);
        }
    }

}
