package com.ralnoro.metadata.logical;

/**
 * Stand-in for the desktop host's logical-type API: the factory that creates logical objects
 * (handed to their constructors; the stand-in's objects do not use it).
 */
public class Factory {
}
