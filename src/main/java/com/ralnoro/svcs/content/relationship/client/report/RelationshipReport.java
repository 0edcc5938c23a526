/*
 * Collects a report's subjects and the resources reached from them in two insertion-ordered maps
 * keyed by the id of each descriptor's content object. Every lookup and containment check
 * therefore goes by that id.
 */
package com.ralnoro.svcs.content.relationship.client.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A relationship report: its subjects, and the other resources that their relationships reach, each
 * once by the id of its content object.
 */
public class RelationshipReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, ResourceDescriptor> subjects = new LinkedHashMap<String, ResourceDescriptor>();
    private final Map<String, ResourceDescriptor> relatedResources = new LinkedHashMap<String, ResourceDescriptor>();

    public void addSubject(ResourceDescriptor subject) {
        // The descriptor needs a content object; adding another with the same id replaces the held
        // one but keeps its first position.
        subjects.put(subject.getContentObject().getId(), subject);
    }

    public void addSubjects(List<ResourceDescriptor> subjectList) {
        for (ResourceDescriptor subject : subjectList) {
            addSubject(subject);
        }
    }

    /**
     * @return the subjects in the order added
     */
    public List<ResourceDescriptor> getSubjects() {
        // Returns a copy, so changing the list leaves the report unchanged.
        return new ArrayList<ResourceDescriptor>(subjects.values());
    }

    public boolean containsSubject(String id) {
        return subjects.containsKey(id);
    }

    public ResourceDescriptor getSubject(String id) {
        return subjects.get(id);
    }

    public void addRelatedResource(ResourceDescriptor resource) {
        // Kept apart from the subjects, so one id can be both a subject and a related resource.
        relatedResources.put(resource.getContentObject().getId(), resource);
    }

    public boolean containsRelatedResource(String id) {
        return relatedResources.containsKey(id);
    }

    public ResourceDescriptor getRelatedResource(String id) {
        return relatedResources.get(id);
    }
}
