package com.ralnoro.metadata.logical;

/**
 * Stand-in for the desktop host's logical-type API: a type whose objects can be exported and
 * imported by the promotion tool.
 */
public interface TransportableTypeInterface extends TypeInterface {
}
