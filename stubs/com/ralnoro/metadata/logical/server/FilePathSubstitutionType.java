package com.ralnoro.metadata.logical.server;

import com.ralnoro.metadata.promotion.SubstitutionTypeInterface;

/**
 * Stand-in for the desktop host's server plug-in: the substitution type of file paths on a server.
 */
public class FilePathSubstitutionType implements SubstitutionTypeInterface {

    public String getSubstitutionTypeName() {
        return "FilePath";
    }
}
