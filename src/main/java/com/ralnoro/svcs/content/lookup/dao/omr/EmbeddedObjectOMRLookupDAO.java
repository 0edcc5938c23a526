package com.ralnoro.svcs.content.lookup.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.browse.BrowseMetadata;
import com.ralnoro.services.information.util.OMRRepositoryKey;
import com.ralnoro.svcs.common.client.Embeddable;
import com.ralnoro.svcs.common.client.dao.omr.AbstractMetadataDAO;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.framework.client.ContentRuntimeException;
import com.ralnoro.svcs.content.lookup.dao.LookupDAO;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Looks up an object embedded in another one (a job's step or work table) by browsing the
 * metadata server from the object along the associations of a template.
 */
public abstract class EmbeddedObjectOMRLookupDAO extends AbstractMetadataDAO implements LookupDAO {

    /**
     * @return the browse template: the associations that lead from the object to its parent
     */
    protected abstract String constructTemplate(ObjectIdentity objectIdentity);

    public ContentObjectDescriptor findObject(ObjectIdentity objectIdentity) {
        OMRRepositoryKey key = new OMRRepositoryKey(objectIdentity.getId());
        Filter filter = new Filter("Id", 0, key.getId());
        filter.setType(key.getType());
        filter.setOMRTemplate(constructTemplate(objectIdentity));
        try {
            List<BrowseMetadata> found = metadataTemplate.getInformationService().browse(metadataTemplate.getUserContext(), filter);
            return found.isEmpty() ? null : populateDescriptor(found.get(0));
        }
        catch (ServiceException e) {
            throw new ContentRuntimeException(e);
        }
        catch (RemoteException e) {
            throw new ContentRuntimeException(e);
        }
    }

    /**
     * @return a descriptor of the browsed object: an embedded object with its identity id and name
     */
    protected ContentObjectDescriptor populateDescriptor(BrowseMetadata browse) {
        EmbeddedObject object = new EmbeddedObject();
        object.setId(browse.getReposId() + "/" + browse.getNativeType());
        object.setName((String) browse.get("Name"));
        ContentObjectDescriptor descriptor = new ContentObjectDescriptor();
        descriptor.setContentObject(object);
        return descriptor;
    }

    /**
     * A content object embedded in a parent object.
     */
    public static class EmbeddedObject extends ContentComponent implements Embeddable {

        private static final long serialVersionUID = 1L;

        private ObjectIdentity parentId;

        public ObjectIdentity getParentId() {
            return parentId;
        }

        public void setParentId(ObjectIdentity parentId) {
            this.parentId = parentId;
        }
    }
}
