package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a prototype (a generated transform)
 * (a proxy made by MdObjectStore).
 */
public interface Prototype extends PrimaryType {
}
