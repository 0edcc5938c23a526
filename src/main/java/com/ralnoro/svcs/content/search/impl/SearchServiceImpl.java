/*
 * Answers a query by parsing it into a filter, then browsing the metadata server once for each
 * requested public type, or once for all objects when the query names none. Each result becomes a
 * ContentNode, and only the nodes the filter matches are kept. createNode drops objects whose
 * PublicType is not a known object type, and it builds the path by walking up the Trees and
 * ParentTree chain. Server failures surface as ContentRuntimeException.
 */
package com.ralnoro.svcs.content.search.impl;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadata;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.dao.omr.AbstractMetadataDAO;
import com.ralnoro.svcs.content.client.util.ContentFilterUtils;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ContentRuntimeException;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.search.client.InvalidQueryException;
import com.ralnoro.svcs.content.search.client.SearchService;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean "searchContentService": runs the queries of {@link ContentSearchUtil} on the metadata
 * server. The content objects are the metadata objects whose public type (attribute PublicType) is
 * an object type; each is found as a {@link ContentNode} with its identity id
 * "&lt;objectId&gt;/&lt;MetadataType&gt;", its folder path, its description (Desc) and its dates
 * (MetadataCreated, MetadataUpdated).
 */
@Service("searchContentService")
public class SearchServiceImpl extends AbstractMetadataDAO implements SearchService {

    /** Form of the metadata server's date attributes. */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private ObjectTypeService objectTypeService;

    @Autowired
    public void setObjectTypeService(ObjectTypeService objectTypeService) {
        this.objectTypeService = objectTypeService;
    }

    public List<ContentObjectDescriptor> search(String query) throws InvalidQueryException {
        // A query not in the generated form throws InvalidQueryException here, before the server
        // is contacted.
        ContentFilterCriteria filter = ContentSearchUtil.parseQuery(query);
        // A single null entry makes the loop browse once without a PublicType filter; "types=A,B"
        // gives two browses, one per type.
        List<String> publicTypes = (filter.getTypes() == null) ? Collections.<String> singletonList(null) : filter.getTypes();
        List<ContentObjectDescriptor> found = new ArrayList<ContentObjectDescriptor>();
        for (String publicType : publicTypes) {
            for (BrowseMetadata object : browse(publicType)) {
                ContentNode node = createNode(object);
                // The browse filters only by type, so isFilterMatch applies the name, description
                // and date criteria; a null node is an object with no known object type.
                if (node != null && ContentFilterUtils.isFilterMatch(filter, node, true)) {
                    ContentObjectDescriptor descriptor = new ContentObjectDescriptor();
                    descriptor.setContentObject(node);
                    found.add(descriptor);
                }
            }
        }
        return found;
    }

    /**
     * @return the metadata objects of the public type; all objects for {@code null}
     */
    private List<BrowseMetadata> browse(String publicType) {
        Filter filter = new Filter((publicType == null) ? null : "PublicType", 0, publicType);
        try {
            return metadataTemplate.getInformationService().browse(metadataTemplate.getUserContext(), filter);
        }
        catch (ServiceException e) {
            throw new ContentRuntimeException(e);
        }
        catch (RemoteException e) {
            throw new ContentRuntimeException(e);
        }
    }

    /**
     * @return the object as a content node; {@code null} when its public type is no object type
     */
    private ContentNode createNode(BrowseMetadataInterface object) {
        // A PublicType that is missing or not a String, or a name that objectTypeService does not
        // know, drops the object.
        Object publicType = object.get("PublicType");
        ObjectType type = (publicType instanceof String) ? objectTypeService.getTypeByName((String) publicType) : null;
        if (type == null) {
            return null;
        }
        ContentNode node = new ContentNode();
        node.setId(object.getReposId() + "/" + object.getNativeType());
        node.setName((String) object.get("Name"));
        node.setObjectType(type.getId());
        node.setObjectTypeName(type.getName());
        node.setDescription((String) object.get("Desc"));
        node.setCreated(getDate(object, "MetadataCreated"));
        node.setModified(getDate(object, "MetadataUpdated"));
        String path = "/" + node.getName();
        // Loops while Trees or ParentTree holds a List and takes only the first tree each time;
        // object "load" in tree "etl", whose parent is "root", gives "/etl/load" and then
        // "/root/etl/load", and the walk stops when ParentTree is no List.
        for (Object trees = object.get("Trees"); trees instanceof List; ) {
            BrowseMetadataInterface tree = (BrowseMetadataInterface) ((List<?>) trees).get(0);
            path = "/" + tree.get("Name") + path;
            trees = tree.get("ParentTree");
        }
        node.setPath(path);
        return node;
    }

    private static Date getDate(BrowseMetadataInterface object, String attribute) {
        // A missing attribute gives a null date rather than an error.
        String value = (String) object.get(attribute);
        try {
            // parse reads from the start of the text and ignores anything after the pattern, such
            // as fractional seconds; the JVM default time zone applies because the pattern has no
            // zone.
            return (value == null) ? null : new SimpleDateFormat(DATE_FORMAT).parse(value);
        }
        catch (ParseException e) {
            throw new ContentRuntimeException(e);
        }
    }
}
