package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a feature
 * (a proxy made by MdObjectStore).
 */
public interface Feature extends PrimaryType {
}
