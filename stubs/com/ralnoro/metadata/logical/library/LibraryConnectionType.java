package com.ralnoro.metadata.logical.library;

/**
 * Stand-in for the desktop host's library plug-in: the connection type of libraries, named by its class in
 * the connection types that import and export listeners offer.
 */
public class LibraryConnectionType {
}
