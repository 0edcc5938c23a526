package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: the condition of a condition-action set
 * (a proxy made by MdObjectStore).
 */
public interface Condition extends PrimaryType {
}
