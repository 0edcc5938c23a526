package com.ralnoro.metadata.logical;

/**
 * Stand-in for the desktop host's logical-type API: the type of a logical object, by its public
 * type (e.g. "Job") and its metadata type (e.g. "Job", "Prototype").
 */
public interface TypeInterface {

    String getPublicType();

    String getMetadataType();
}
