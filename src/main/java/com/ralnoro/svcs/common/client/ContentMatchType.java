package com.ralnoro.svcs.common.client;

/**
 * How the name of a content filter is matched against an object's name (ignoring case).
 */
public enum ContentMatchType {
    MATCH_EQUALS, MATCH_CONTAINS, MATCH_STARTSWITH
}
