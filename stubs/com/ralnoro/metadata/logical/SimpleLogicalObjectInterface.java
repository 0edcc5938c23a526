package com.ralnoro.metadata.logical;

/**
 * Stand-in for the desktop host's logical-type API: a logical object (the user's view of a
 * metadata object: a job, a table, a generated transform...).
 */
public interface SimpleLogicalObjectInterface {

    String getID();

    String getName();

    TypeInterface getTypeInterface();
}
