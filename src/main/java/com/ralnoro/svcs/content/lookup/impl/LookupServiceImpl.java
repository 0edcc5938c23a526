/*
 * Resolves content objects by identity. The identity's numeric object type is mapped through the
 * object type service to a type name, and that name selects a discovered lookup support service,
 * which does the actual read. The batch method loops over the single lookup, so both follow the
 * same failure rule. Both collaborators arrive through Spring setter injection and must be set
 * before either lookup is called.
 */
package com.ralnoro.svcs.content.lookup.impl;

import com.ralnoro.svcs.cluster.httpinvoker.content.DiscoveredServicesInterface;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ServiceNotFoundException;
import com.ralnoro.svcs.content.lookup.client.LookupService;
import com.ralnoro.svcs.content.lookup.spi.LookupSupportService;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Spring bean "lookupContentService": hands each lookup to the lookup support service of the
 * identity's object type (found by the type's name).
 */
@Service("lookupContentService")
public class LookupServiceImpl implements LookupService {

    private DiscoveredServicesInterface<LookupSupportService> lookupServices;
    private ObjectTypeService typeService;

    @Autowired
    public void setLookupServices(@Qualifier("lookupSupportServices") DiscoveredServicesInterface<LookupSupportService> services) {
        this.lookupServices = services;
    }

    @Autowired
    public void setObjectTypeService(ObjectTypeService typeService) {
        this.typeService = typeService;
    }

    public ContentObjectDescriptor getContentObjectById(ObjectIdentity identity) throws ServiceNotFoundException {
        Assert.notNull(identity);
        ObjectType type = typeService.getTypeById(identity.getObjectType());
        // An unknown type id and a name that yields no service both reach the exception below,
        // which reports the numeric id rather than the name.
        LookupSupportService service = type == null ? null : lookupServices.getService(type.getName());
        if (service == null) {
            throw new ServiceNotFoundException(LookupSupportService.class, identity.getObjectType());
        }
        return service.findObject(identity);
    }

    public Map<ObjectIdentity, ContentObjectDescriptor> getContentObjectsById(List<ObjectIdentity> identities) throws ServiceNotFoundException {
        Assert.notNull(identities);
        // LinkedHashMap keeps the results in the order of the list, with a null value for each
        // object the support service does not find.
        Map<ObjectIdentity, ContentObjectDescriptor> results = new LinkedHashMap<ObjectIdentity, ContentObjectDescriptor>();
        for (ObjectIdentity identity : identities) {
            // The first identity whose type has no service aborts the whole batch, and the results
            // gathered so far are dropped.
            results.put(identity, getContentObjectById(identity));
        }
        return results;
    }
}
