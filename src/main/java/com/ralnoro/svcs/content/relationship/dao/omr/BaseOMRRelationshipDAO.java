package com.ralnoro.svcs.content.relationship.dao.omr;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.common.client.dao.omr.AbstractMetadataDAO;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.framework.client.ContentRuntimeException;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipUtil;
import com.ralnoro.svcs.content.relationship.client.Resource;
import com.ralnoro.svcs.content.relationship.spi.RelationshipDAO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the DAOs that compute an object's relationships from the metadata server: finds the
 * object, makes its own model (its resource: name, the identity's type and id) and has the
 * subclass add the relationships.
 *
 * @param <T> the form in which the subclass reads the object
 */
public abstract class BaseOMRRelationshipDAO<T extends MetadataInterface> extends AbstractMetadataDAO implements RelationshipDAO {

    protected RelationshipUtil relationshipUtil = new RelationshipUtil();

    protected ObjectTypeService objectTypeService;

    @Autowired
    public void setObjectTypeService(ObjectTypeService objectTypeService) {
        this.objectTypeService = objectTypeService;
    }

    /**
     * @param model the object's own model, to which its relationships are added
     * @return the models: the object's own first, then those of related objects
     */
    protected abstract List<RelationshipModel> loadRelationships(RelationshipModel model, T metadataObject) throws RelationshipException;

    /**
     * @return the template of the search for the object: the associations that loadRelationships
     *         reads; none by default
     */
    protected String getTemplate() {
        return null;
    }

    /**
     * @return the object of the identity, searched with {@link #getTemplate()}
     * @throws ObjectNotFoundException there is no such object
     */
    @SuppressWarnings("unchecked")
    protected T getMetadataObject(ServerInterface server, ObjectIdentity objectIdentity) throws ObjectNotFoundException {
        try {
            T object = (T) metadataTemplate.searchMetadataObjectById(objectIdentity.getId(), getTemplate());
            if (object == null) {
                throw new ObjectNotFoundException("Metadata object not found: " + objectIdentity, objectIdentity.getId());
            }
            return object;
        }
        catch (ServiceException e) {
            throw new ContentRuntimeException(e);
        }
        catch (RemoteException e) {
            throw new ContentRuntimeException(e);
        }
    }

    /**
     * @return the models of {@link #loadRelationships}; none when it loads none (null)
     */
    public List<RelationshipModel> getRelationships(ObjectIdentity objectIdentity) throws ObjectNotFoundException, RelationshipException {
        T object = getMetadataObject(metadataTemplate.getServer(), objectIdentity);
        RelationshipModel model = new RelationshipModel(new Resource(object.getName(), objectIdentity.getObjectType(), objectIdentity.getId()));
        List<RelationshipModel> models = loadRelationships(model, object);
        return models == null ? new ArrayList<RelationshipModel>() : models;
    }
}
