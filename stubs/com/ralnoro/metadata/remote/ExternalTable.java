package com.ralnoro.metadata.remote;

/**
 * Stand-in for the metadata server's desktop client API: an external table
 * (a proxy made by MdObjectStore).
 */
public interface ExternalTable extends DataTable {
}
