/*
 * Resolves a folder path to a content object by searching rather than walking folders. The last
 * path segment becomes a name filter and the type id becomes a type-name filter. Each search hit's
 * full path is then compared with the requested one, and the first exact match is copied into a
 * new NavigationNode. The type service and the search service are set by Spring setters before
 * use.
 */
package com.ralnoro.svcs.content.navigation.impl;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ContentRuntimeException;
import com.ralnoro.svcs.content.navigation.client.NavigationNode;
import com.ralnoro.svcs.content.navigation.client.NavigationService;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.search.client.InvalidQueryException;
import com.ralnoro.svcs.content.search.client.SearchService;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean "navigationContentService": finds an object by its path among the objects of its type
 * and name that the content search finds on the metadata server.
 */
@Service("navigationContentService")
public class NavigationServiceImpl implements NavigationService {

    private SearchService searchService;
    private ObjectTypeService objectTypeService;

    @Autowired
    public void setSearchService(SearchService searchService) {
        this.searchService = searchService;
    }

    @Autowired
    public void setObjectTypeService(ObjectTypeService objectTypeService) {
        this.objectTypeService = objectTypeService;
    }

    public NavigationNode getObjectByPath(String path, long objectType) {
        ObjectType type = objectTypeService.getTypeById(objectType);
        if (type == null || path == null) {
            return null;
        }
        ContentFilterCriteria filter = new ContentFilterCriteria();
        filter.setTypes(Collections.singletonList(type.getName()));
        // Takes the text after the last slash, e.g. "/Shared Data/Jobs/Load orders" gives "Load
        // orders"; a path with no slash is used whole, since lastIndexOf returns -1.
        filter.setName(path.substring(path.lastIndexOf('/') + 1));
        try {
            for (ContentObjectDescriptor descriptor : searchService.search(new ContentSearchUtil().generateQuery(filter))) {
                ContentNode found = (ContentNode) descriptor.getContentObject();
                // The comparison is exact and case-sensitive, so a same-named object in another
                // folder is skipped.
                if (path.equals(found.getPath())) {
                    // Only the id, name, type and path are copied; the description and dates stay
                    // unset.
                    NavigationNode node = new NavigationNode();
                    node.setId(found.getId());
                    node.setName(found.getName());
                    node.setObjectType(found.getObjectType());
                    node.setObjectTypeName(found.getObjectTypeName());
                    node.setPath(found.getPath());
                    return node;
                }
            }
        }
        catch (InvalidQueryException e) {
            // A query the search rejects surfaces as an unchecked ContentRuntimeException.
            throw new ContentRuntimeException(e);
        }
        return null;
    }
}
