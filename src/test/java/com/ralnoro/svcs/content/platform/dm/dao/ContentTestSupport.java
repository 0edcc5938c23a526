package com.ralnoro.svcs.content.platform.dm.dao;

import com.ralnoro.svcs.cluster.httpinvoker.content.DiscoveredServicesInterface;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.relationship.client.Relationship;
import com.ralnoro.svcs.content.relationship.client.RelationshipModel;
import com.ralnoro.svcs.content.relationship.client.RelationshipUtil;
import com.ralnoro.svcs.content.relationship.impl.StoreTestSupport;
import com.ralnoro.svcs.content.relationship.spi.RelationshipSupportService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The root context with the sample metadata (src/main/resources/metadata.xml), a signed-in user, and
 * the support services as the platform finds them.
 */
public abstract class ContentTestSupport extends StoreTestSupport {

    protected static final long JOB = 164, TABLE = 32, CAS = 218, ACTION = 219, CONDITION = 220, GENERATED = 227, STEP = 228, WORKTABLE = 229;

    @Autowired
    @Qualifier("relationshipSupportServices")
    protected DiscoveredServicesInterface<RelationshipSupportService> relationshipServices;

    protected void signInWriter() {
        signIn("PRIV_OVERRIDE_PERMISSIONS", "PRIV_OMR_UNRESTRICTED");
    }

    protected List<String> relationshipsOf(String objectTypeName, long objectType, String id) throws Exception {
        return lines(relationshipServices.getService(objectTypeName).getRelationships(new ObjectIdentity(objectType, id)));
    }

    /**
     * Each model as "id" ("id (added)" when it does not contain its primary resource), each of its
     * relationships as "id type related-id related-type" (" embedded" when marked so).
     */
    protected static List<String> lines(List<RelationshipModel> models) {
        List<String> lines = new ArrayList<String>();
        for (RelationshipModel model : models) {
            lines.add(model.getResource().getId() + (model.containsPrimaryResource() ? "" : " (added)"));
            for (Relationship rel : model.getRelationships()) {
                boolean embedded = RelationshipUtil.ATTRIBUTE_VALUE_TRUE.equals(rel.getResource().getAttributes().get(RelationshipUtil.RESOURCE_ATTRIBUTE_EMBEDDED));
                lines.add(model.getResource().getId() + " " + rel.getRelationshipType() + " " + rel.getResource().getId() + " " + rel.getResource().getObjectType()
                          + (embedded ? " embedded" : ""));
            }
        }
        return lines;
    }
}
