package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a select (a kind of classifier map)
 * (a proxy made by MdObjectStore).
 */
public interface Select extends ClassifierMap {
}
