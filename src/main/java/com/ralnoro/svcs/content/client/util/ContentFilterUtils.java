package com.ralnoro.svcs.content.client.util;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.content.framework.client.ContentComponent;
import com.ralnoro.svcs.content.framework.client.ContentNode;

import java.util.Date;
import java.util.List;

/**
 * Tells whether a content object meets the criteria of a content filter.
 */
public final class ContentFilterUtils {

    private ContentFilterUtils() {
    }

    /**
     * @param matchDates whether the filter's since date is checked too, against a node's modified or
     *        created date; an object with no such date does not match it
     * @return whether the object meets each criterion that the filter sets: its type name is one of
     *         the types; its name (or, with the description included, a node's description) matches
     *         the filter's name by the match type, ignoring case; its date is not before the since date
     */
    public static boolean isFilterMatch(ContentFilterCriteria filter, ContentComponent component, boolean matchDates) {
        List<String> types = filter.getTypes();
        if (types != null && !types.isEmpty() && !types.contains(component.getObjectTypeName())) {
            return false;
        }
        ContentNode node = component instanceof ContentNode ? (ContentNode) component : null;
        if (filter.getName() != null && !isNameMatch(filter, component.getName())
            && !(filter.isIncludeDescription() && node != null && isNameMatch(filter, node.getDescription()))) {
            return false;
        }
        if (matchDates && filter.getSince() != null) {
            Date date = (node == null) ? null : filter.isUseModifiedDate() ? node.getModified() : node.getCreated();
            return date != null && !date.before(filter.getSince());
        }
        return true;
    }

    private static boolean isNameMatch(ContentFilterCriteria filter, String text) {
        if (text == null) {
            return false;
        }
        String name = filter.getName().toLowerCase();
        text = text.toLowerCase();
        if (filter.getNameTypeMatch() == ContentMatchType.MATCH_CONTAINS) {
            return text.contains(name);
        }
        if (filter.getNameTypeMatch() == ContentMatchType.MATCH_STARTSWITH) {
            return text.startsWith(name);
        }
        return text.equals(name);
    }
}
