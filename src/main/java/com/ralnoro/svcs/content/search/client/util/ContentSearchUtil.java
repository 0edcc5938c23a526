package com.ralnoro.svcs.content.search.client.util;

import com.ralnoro.svcs.common.client.ContentFilterCriteria;
import com.ralnoro.svcs.common.client.ContentMatchType;
import com.ralnoro.svcs.content.search.client.InvalidQueryException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Turns a content filter into a query of the search service, and a query back into a filter. A
 * query is "key=value" pairs joined by "&amp;", each value URL-encoded (UTF-8): {@code name},
 * {@code match} (a {@link ContentMatchType}), {@code description=true}, {@code types} (type names
 * joined by ","), and {@code modifiedSince} or {@code createdSince} (milliseconds since 1970);
 * {@value #ALL} asks for every object. Example: {@code types=Job&name=load&match=MATCH_STARTSWITH}.
 */
public class ContentSearchUtil {

    /** What a query searches by. */
    public enum SearchCategory {
        NAME, DESCRIPTION, TYPE, DATE
    }

    static final String ALL = "*";

    private boolean acceptEmptyFilters = true;
    private final List<SearchCategory> searchCategories = new ArrayList<SearchCategory>();

    /**
     * @param acceptEmptyFilters whether a filter without criteria gives the query of every object
     *        (by default) rather than {@code null}
     */
    public void setAcceptEmptyFilters(boolean acceptEmptyFilters) {
        this.acceptEmptyFilters = acceptEmptyFilters;
    }

    /**
     * @return the categories of the last query generated
     */
    public List<SearchCategory> getSearchCategories() {
        return searchCategories;
    }

    /**
     * @return the query of the filter; {@code null} for a filter without criteria when empty filters
     *         are not accepted
     */
    public String generateQuery(ContentFilterCriteria filter) {
        searchCategories.clear();
        StringBuilder query = new StringBuilder();
        if (filter.getName() != null) {
            append(query, "name", filter.getName(), SearchCategory.NAME);
            if (filter.getNameTypeMatch() != null) {
                append(query, "match", filter.getNameTypeMatch().name(), null);
            }
            if (filter.isIncludeDescription()) {
                append(query, "description", "true", SearchCategory.DESCRIPTION);
            }
        }
        if (filter.getTypes() != null && !filter.getTypes().isEmpty()) {
            StringBuilder types = new StringBuilder();
            for (String type : filter.getTypes()) {
                types.append(types.length() == 0 ? "" : ",").append(type);
            }
            append(query, "types", types.toString(), SearchCategory.TYPE);
        }
        if (filter.getSince() != null) {
            append(query, filter.isUseModifiedDate() ? "modifiedSince" : "createdSince", String.valueOf(filter.getSince().getTime()), SearchCategory.DATE);
        }
        if (query.length() == 0) {
            return acceptEmptyFilters ? ALL : null;
        }
        return query.toString();
    }

    private void append(StringBuilder query, String key, String value, SearchCategory category) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (category != null) {
            searchCategories.add(category);
        }
    }

    /**
     * @return the filter of a query that {@link #generateQuery} made
     * @throws InvalidQueryException the query is of another form
     */
    public static ContentFilterCriteria parseQuery(String query) throws InvalidQueryException {
        ContentFilterCriteria filter = new ContentFilterCriteria();
        if (ALL.equals(query)) {
            return filter;
        }
        try {
            for (String pair : query.split("&")) {
                String key = pair.substring(0, Math.max(pair.indexOf('='), 0));
                String value = URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                if ("name".equals(key)) {
                    filter.setName(value);
                }
                else if ("match".equals(key)) {
                    filter.setNameTypeMatch(ContentMatchType.valueOf(value));
                }
                else if ("description".equals(key)) {
                    filter.setIncludeDescription(Boolean.parseBoolean(value));
                }
                else if ("types".equals(key)) {
                    filter.setTypes(Arrays.asList(value.split(",")));
                }
                else if ("modifiedSince".equals(key) || "createdSince".equals(key)) {
                    filter.setSince(new Date(Long.parseLong(value)));
                    filter.setUseModifiedDate("modifiedSince".equals(key));
                }
                else {
                    throw new InvalidQueryException("Unknown search criterion \"" + pair + "\" in the query: " + query);
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        catch (RuntimeException e) {
            throw new InvalidQueryException("Invalid query: " + query);
        }
        return filter;
    }
}
