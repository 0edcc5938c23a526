package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: a kind of substitution (e.g. "FilePath").
 */
public interface SubstitutionTypeInterface {

    String getSubstitutionTypeName();
}
