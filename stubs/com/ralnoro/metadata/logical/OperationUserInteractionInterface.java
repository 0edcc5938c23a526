package com.ralnoro.metadata.logical;

/**
 * Stand-in for the desktop host's logical-type API: the questions an operation may ask its user
 * (the stand-in host asks none).
 */
public interface OperationUserInteractionInterface {
}
