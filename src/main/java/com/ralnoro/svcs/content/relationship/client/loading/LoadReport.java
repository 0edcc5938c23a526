package com.ralnoro.svcs.content.relationship.client.loading;

import com.ralnoro.svcs.commons.ObjectIdentity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of a load of relationships: the subjects (objects) loaded, with the number of
 * relationships loaded for each, and when the load was submitted and completed.
 */
public class LoadReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<ObjectIdentity, Integer> subjects = new LinkedHashMap<ObjectIdentity, Integer>();
    private Date submittedDate;
    private Date completedDate;

    /**
     * @param relationshipCount the number of relationships loaded for the subject
     */
    public void addSubject(ObjectIdentity subject, int relationshipCount) {
        subjects.put(subject, relationshipCount);
    }

    public int getSubjectCount() {
        return subjects.size();
    }

    public int getTotalRelationshipCount() {
        int total = 0;
        for (int count : subjects.values()) {
            total += count;
        }
        return total;
    }

    public void setSubmittedDate(Date submittedDate) {
        this.submittedDate = submittedDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = completedDate;
    }
}
