package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: what a connection-point lookup compares with the type it
 * is given.
 */
public enum ConnectionObjectType {
    /** the metadata type of the point */
    MetadataType
}
