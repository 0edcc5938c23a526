package com.ralnoro.svcs.content.relationship.dao;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.relationship.client.ExternalResource;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.client.idmapping.ExternalIdentity;
import com.ralnoro.svcs.content.relationship.client.idmapping.IdMappingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Attaches external ids from the id mapping service to resources, looking them up in the
 * relationship service's namespace.
 */
public class ResourceMappingUtil {

    /**
     * Every lookup uses this namespace, so changing it changes which mappings are found.
     */
    public final static String RELATIONSHIP_SERVICE_NAMESPACE = "RELSVC";


    /**
     * Process a list of resources and map in the appropriate external Id if one can be found.<br/><br/>
     *
     * This method will use the mapping services interface to determine if there is an externalId
     * associated with a resource. If there is one, it will used it.<br/><br/>
     *
     * @see ExternalResource#setExternalId(String)<br>
     *
     * @param items the list of resources to process.
     * @param mappingService interface which maps framework ids to external Ids.
     *
     * @return the resultant list of resources with possible external Ids included.
     */
    public static List<Resource> processForExternalIds( List<Resource> items, IdMappingService mappingService) {
        // The returned list is new, but it holds the same resource objects, updated in place.
        // items must not be null.
        List<Resource> returnList = new ArrayList<Resource>();

        for( Iterator<Resource> iterator = items.iterator(); iterator.hasNext();) {
            Resource resource = iterator.next();
            processForExternalId(resource, mappingService);
            returnList.add(resource);
        }

        return returnList;
    }

    /**
     * Process a resource and if it is an instance of <code>ExternalResource</code>, set
     * its externalId field if one can be found.<br/><br/>
     *
     * This method will use the mapping services interface to determine if there is an externalId
     * associated with a resource. If there is one, it will used it.<br/><br/>
     *
     * @see ExternalResource#setExternalId(String)<br>
     *
     * @param resource the <code>Resource</code> to process.
     * @param mappingService interface which maps framework ids to external Ids.
     *
     * @return the processed resource.
     */
    public static Resource  processForExternalId(Resource resource, IdMappingService mappingService){
        // Other resource types are returned untouched, and the mapping service is not consulted
        // for them.
        if(resource instanceof ExternalResource){
            ExternalIdentity extObj = mappingService.getExternalIdentity(new ObjectIdentity(resource), RELATIONSHIP_SERVICE_NAMESPACE);
            // When no mapping exists, the current externalId is left as it is.
            if( null != extObj ) {
                ((ExternalResource)resource).setExternalId(extObj.getExternalId());
            }
        }
        return resource;
    }
}
