/*
 * Checks that filter criteria, turned into query strings by ContentSearchUtil, make the autowired
 * SearchService return the expected sample objects. find turns each filter into a query, runs it,
 * and flattens each result into one "id type path" string, so a whole result list can be compared
 * in one assertEquals, in the order the service returns it. The second test checks the query
 * strings themselves. It covers the empty filter, the percent-encoded parameter form and the
 * categories recorded by the last generateQuery call. It also checks the round trip through
 * parseQuery and that malformed query strings raise InvalidQueryException.
 */
package com.ralnoro.svcs.content.search.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.content.framework.client.ContentNode;
import com.ralnoro.svcs.content.framework.client.ContentObjectDescriptor;
import com.ralnoro.svcs.content.relationship.impl.StoreTestSupport;
import com.ralnoro.svcs.content.search.client.InvalidQueryException;
import com.ralnoro.svcs.content.search.client.SearchService;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil;
import com.ralnoro.svcs.content.search.client.util.ContentSearchUtil.SearchCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Searches of the sample metadata with the queries that ContentSearchUtil generates.
 */
public class SearchServiceImplTest extends StoreTestSupport {

    @Autowired
    SearchService search;

    private List<String> find(ContentFilterCriteria filter) throws Exception {
        List<String> found = new ArrayList<String>();
        // A new ContentSearchUtil is built on each call, so its default settings apply every time,
        // including accepting an empty filter as "*".
        for (ContentObjectDescriptor descriptor : search.search(new ContentSearchUtil().generateQuery(filter))) {
            // The cast expects each result's content object to be a ContentNode; any other kind
            // ends the test with a ClassCastException.
            ContentNode node = (ContentNode) descriptor.getContentObject();
            found.add(node.getId() + " " + node.getObjectType() + " " + node.getPath());
        }
        return found;
    }

    @Test
    public void objectsOfTheTypesByNameAndDate() throws Exception {
        ContentFilterCriteria filter = new ContentFilterCriteria();
        // Types and a starts-with name match together: only the two Jobs whose names begin with
        // "Load" qualify.
        filter.setTypes(asList("Job", "PhysicalTable"));
        filter.setName("Load");
        filter.setNameTypeMatch(ContentMatchType.MATCH_STARTSWITH);
        assertEquals(asList("A5.J1/Job 164 /Shared Data/Jobs/Load customer dimension", "A5.J2/Job 164 /Shared Data/Jobs/Load orders"), find(filter));

        filter.setName("orders");
        filter.setNameTypeMatch(ContentMatchType.MATCH_CONTAINS);
        // The cutoff is 24 * 3600 * 1000 = 86,400,000 ms before now, so this assertion holds only
        // when the sample objects were created within the last day.
        filter.setSince(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        assertEquals("created since yesterday", asList("A5.J2/Job 164 /Shared Data/Jobs/Load orders", "A5.J3/Job 164 /Shared Data/Jobs/Score and publish orders",
                                                       "A5.T4/PhysicalTable 32 /Shared Data/Tables/ORDERS"), find(filter));

        // Types, match type and date are cleared and only the name is kept; with no match type,
        // the Jobs whose names merely contain "orders" drop out and only the table is returned.
        filter.setTypes(null);
        filter.setName("orders");
        filter.setNameTypeMatch(null);
        filter.setSince(null);
        assertEquals("any public type that is an object type", asList("A5.T4/PhysicalTable 32 /Shared Data/Tables/ORDERS"), find(filter));
    }

    @Test
    public void queriesOfFiltersAndTheirCategories() throws Exception {
        ContentSearchUtil util = new ContentSearchUtil();
        ContentFilterCriteria filter = new ContentFilterCriteria();
        // A fresh util accepts an empty filter as the match-all query "*" and records no
        // categories; after setAcceptEmptyFilters(false), the same filter yields null.
        assertEquals("*", util.generateQuery(filter));
        assertEquals(asList(), util.getSearchCategories());
        util.setAcceptEmptyFilters(false);
        assertNull(util.generateQuery(filter));

        // Every field is set so the query shows each encoding rule: '&' becomes %26, '=' becomes
        // %3D, ',' becomes %2C and the space becomes '+'. The two types are joined by a comma that
        // is then encoded as %2C, and new Date(1000) is written as createdSince=1000 in epoch
        // milliseconds.
        filter.setName("a&b=c, d");
        filter.setIncludeDescription(true);
        filter.setTypes(asList("Job", "Prompt"));
        filter.setSince(new Date(1000));
        String query = util.generateQuery(filter);
        assertEquals("name=a%26b%3Dc%2C+d&description=true&types=Job%2CPrompt&createdSince=1000", query);
        // Categories come back in the same order as the parameters in the query string.
        assertEquals(asList(SearchCategory.NAME, SearchCategory.DESCRIPTION, SearchCategory.TYPE, SearchCategory.DATE), util.getSearchCategories());
        // parseQuery undoes the encoding, so the name with '&', '=' and ',' and the two-element
        // type list return unchanged.
        ContentFilterCriteria parsed = ContentSearchUtil.parseQuery(query);
        assertEquals("a&b=c, d", parsed.getName());
        assertEquals(asList("Job", "Prompt"), parsed.getTypes());

        // These are an empty string, a key with no value, and keys or values that the service
        // rejects; each must raise InvalidQueryException.
        for (String invalid : new String[] {"", "name", "owner=me", "match=LIKE", "modifiedSince=today"}) {
            try {
                search.search(invalid);
                // Reached only when search accepts the string; any other exception type is not
                // caught here and fails the test.
                fail(invalid);
            }
            catch (InvalidQueryException expected) {
            }
        }
    }
}
