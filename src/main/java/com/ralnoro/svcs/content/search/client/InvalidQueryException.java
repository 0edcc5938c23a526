package com.ralnoro.svcs.content.search.client;

import com.ralnoro.svcs.content.framework.client.ContentException;

/**
 * A search query that the search service cannot read.
 */
public class InvalidQueryException extends ContentException {

    private static final long serialVersionUID = 1L;

    public InvalidQueryException(String message) {
        super(message);
    }
}
