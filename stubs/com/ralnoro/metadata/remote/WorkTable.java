package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a work table
 * (a proxy made by MdObjectStore).
 */
public interface WorkTable extends PhysicalTable {
}
