/*
 * Walks one ContentNode through a ContentFilterCriteria that is changed step by step, checking
 * isFilterMatch after each change. It covers the name test first, then matching on the
 * description, then the type list and the since date. The third argument of isFilterMatch turns
 * the date test on or off.
 */
package com.ralnoro.svcs.content.client.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentNode;

import java.util.Date;

import org.junit.Test;

/**
 * The match of a content object against a filter's name, description, types and date.
 */
public class ContentFilterUtilsTest {

    @Test
    public void nameDescriptionTypesAndDates() {
        ContentNode node = new ContentNode();
        node.setName("Load Orders");
        node.setObjectTypeName("Job");
        node.setDescription("Nightly refresh");
        node.setCreated(new Date(1000));
        node.setModified(new Date(5000));
        ContentFilterCriteria filter = new ContentFilterCriteria();
        filter.setName("load orders");
        assertTrue("equal, ignoring case", ContentFilterUtils.isFilterMatch(filter, node, true));
        filter.setName("refresh");
        filter.setNameTypeMatch(ContentMatchType.MATCH_CONTAINS);
        // Under contains, "refresh" is not in the name "Load Orders", so the match fails until the
        // description is searched too.
        assertFalse(ContentFilterUtils.isFilterMatch(filter, node, true));
        filter.setIncludeDescription(true);
        assertTrue(ContentFilterUtils.isFilterMatch(filter, node, true));
        filter.setNameTypeMatch(ContentMatchType.MATCH_STARTSWITH);
        // The description "Nightly refresh" does not start with "refresh", so starts-with fails
        // even with the description included.
        assertFalse(ContentFilterUtils.isFilterMatch(filter, node, true));

        filter.setName(null);
        filter.setTypes(asList("Prompt", "Job"));
        filter.setSince(new Date(3000));
        // The node was created at 1000 ms, before since at 3000 ms; passing false as the third
        // argument skips that check.
        assertFalse("created before", ContentFilterUtils.isFilterMatch(filter, node, true));
        assertTrue("dates not matched", ContentFilterUtils.isFilterMatch(filter, node, false));
        filter.setUseModifiedDate(true);
        // Modified at 5000 ms is after since at 3000 ms, so the modified date passes where the
        // created date failed.
        assertTrue(ContentFilterUtils.isFilterMatch(filter, node, true));
        // A bare ContentComponent has no dates, so a filter with a since date rejects it.
        assertFalse("no dates", ContentFilterUtils.isFilterMatch(filter, new ContentComponent(), true));
        filter.setTypes(asList("Prompt"));
        // Job is no longer in the type list, so the node fails on its type alone.
        assertFalse(ContentFilterUtils.isFilterMatch(filter, node, true));
    }
}
