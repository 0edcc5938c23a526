package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a physical table
 * (a proxy made by MdObjectStore).
 */
public interface PhysicalTable extends RelationalTable {
}
