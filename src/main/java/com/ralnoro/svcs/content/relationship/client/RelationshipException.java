/*
 * Checked failure of the relationship services; as a ContentException, it is also caught by a
 * catch of the content base type.
 */
package com.ralnoro.svcs.content.relationship.client;

import com.ralnoro.svcs.content.framework.client.ContentException;

/**
 * A failure of the relationship services.
 */
public class RelationshipException extends ContentException {

    private static final long serialVersionUID = 1L;

    public RelationshipException(String message) {
        super(message);
    }

    /**
     * The message is taken from the cause's toString.
     */
    public RelationshipException(Throwable cause) {
        super(cause);
    }

    public RelationshipException(String message, Throwable cause) {
        super(message, cause);
    }
}
