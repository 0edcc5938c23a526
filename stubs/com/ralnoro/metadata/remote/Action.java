package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: an action of a condition-action set
 * (a proxy made by MdObjectStore).
 */
public interface Action extends PrimaryType {
}
