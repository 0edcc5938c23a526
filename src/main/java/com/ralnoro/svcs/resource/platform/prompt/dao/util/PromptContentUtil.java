package com.ralnoro.svcs.resource.platform.prompt.dao.util;

import com.ralnoro.metadata.remote.AbstractPrompt;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PrimaryType;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.content.objecttype.client.ObjectType;
import com.ralnoro.svcs.content.objecttype.client.ObjectTypeService;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipException;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Relationships of the prompts of a metadata object, for the relationship DAOs of the objects that
 * have prompts.
 */
@Component
public class PromptContentUtil {

    private static final String EMBEDDED = "Embedded:";

    private final RelationshipUtil relationshipUtil = new RelationshipUtil();

    private ObjectTypeService objectTypeService;

    @Autowired
    public void setObjectTypeService(ObjectTypeService objectTypeService) {
        this.objectTypeService = objectTypeService;
    }

    /**
     * Adds to the model an "I" relationship to each prompt of the object, and makes a model of each
     * prompt with a "D" relationship to each of its value sources and referenced prompts. Objects
     * whose public type the type service does not know are left out; a prompt whose public type
     * starts with "Embedded:" has the embedded attribute.
     *
     * @return the models of the prompts
     */
    public List<RelationshipModel> addPromptRelationships(MetadataInterface metadataObject, RelationshipModel model) throws RelationshipException {
        List<RelationshipModel> models = new ArrayList<RelationshipModel>();
        try {
            for (Object prompt : ((Root) metadataObject.getRepositoryEntity()).getPrompts()) {
                Relationship relationship = addRelationship(model, (AbstractPrompt) prompt, "I");
                if (relationship == null) {
                    continue;
                }
                RelationshipModel promptModel = new RelationshipModel(relationship.getResource());
                models.add(promptModel);
                for (Object valueSource : ((AbstractPrompt) prompt).getValueSources()) {
                    addRelationship(promptModel, (PrimaryType) valueSource, "D");
                }
                for (Object sharedPrompt : ((AbstractPrompt) prompt).getReferencedPrompts()) {
                    addRelationship(promptModel, (PrimaryType) sharedPrompt, "D");
                }
            }
        }
        catch (RemoteException e) {
            throw new RelationshipException(e.getLocalizedMessage(), e);
        }
        catch (MdException e) {
            throw new RelationshipException(e.getLocalizedMessage(), e);
        }
        return models;
    }

    /**
     * @return the relationship added, or null for an object of an unknown type
     */
    private Relationship addRelationship(RelationshipModel model, PrimaryType object, String relationshipType) throws RemoteException {
        String publicType = object.getPublicType();
        boolean embedded = publicType.startsWith(EMBEDDED);
        ObjectType type = objectTypeService.getTypeByName(embedded ? publicType.substring(EMBEDDED.length()) : publicType);
        if (type == null) {
            return null;
        }
        Relationship relationship = relationshipUtil.addRelationship(model, object.getId() + "/" + object.getCMetadataType(), object.getName(), type.getId(), relationshipType);
        if (embedded) {
            relationship.getResource().setAttribute(RelationshipUtil.RESOURCE_ATTRIBUTE_EMBEDDED, RelationshipUtil.ATTRIBUTE_VALUE_TRUE);
        }
        return relationship;
    }
}
