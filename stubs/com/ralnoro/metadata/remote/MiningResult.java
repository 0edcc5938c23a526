package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a mining result
 * (a proxy made by MdObjectStore).
 */
public interface MiningResult extends AbstractTransformation {
}
