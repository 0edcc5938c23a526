package com.ralnoro.svcs.content.search.client;

import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;

import java.util.List;

/**
 * Searches the content objects with a query, as
 * {@link com.ralnoro.svcs.content.search.client.util.ContentSearchUtil} generates it.
 */
public interface SearchService {

    /**
     * @return the objects that match the query; empty when none does
     * @throws InvalidQueryException the query is not of the form that ContentSearchUtil generates
     */
    List<ContentObjectDescriptor> search(String query) throws InvalidQueryException;
}
