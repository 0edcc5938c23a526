package com.ralnoro.util;

/**
 * Stand-in for the desktop host's utilities: the usage version of a metadata object (the version of
 * the release whose format it has), "major.minor".
 */
public class UsageVersion {

    private final int major;
    private final int minor;

    public UsageVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /** One number that orders versions: major * 1000 + minor. */
    public int encode() {
        return major * 1000 + minor;
    }

    public String toString() {
        return major + "." + minor;
    }
}
