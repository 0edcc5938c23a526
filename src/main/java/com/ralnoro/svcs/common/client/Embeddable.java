package com.ralnoro.svcs.common.client;

import com.ralnoro.svcs.commons.ObjectIdentity;

/**
 * A content object that lives inside another one (a job's step or work table), which is its
 * parent.
 */
public interface Embeddable {

    /**
     * @return the identity of the parent object, or {@code null} when it is not known
     */
    ObjectIdentity getParentId();

    void setParentId(ObjectIdentity parentId);
}
