package com.ralnoro.metadata.logical.externalfile;

/**
 * Stand-in for the desktop host's externalfile plug-in: the connection type of external files, named by its class in
 * the connection types that import and export listeners offer.
 */
public class ExternalFileConnectionType {
}
