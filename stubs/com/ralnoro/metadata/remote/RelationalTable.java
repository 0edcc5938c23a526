package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: a relational table
 * (a proxy made by MdObjectStore).
 */
public interface RelationalTable extends DataTable {
}
