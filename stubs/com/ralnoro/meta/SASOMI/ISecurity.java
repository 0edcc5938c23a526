package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the metadata server's security interface: a connection that
 * com.ralnoro.metadata.remote.SecurityUtil makes and counts objects through.
 */
public interface ISecurity {
}
