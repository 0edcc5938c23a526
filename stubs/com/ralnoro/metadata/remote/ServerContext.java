package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a server context
 * (a proxy made by MdObjectStore).
 */
public interface ServerContext extends PrimaryType {
}
