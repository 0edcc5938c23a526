package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a text (source code)
 * (a proxy made by MdObjectStore).
 */
public interface Text extends Root {
}
