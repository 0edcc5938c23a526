package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: a connection type, made by the host from a class that a
 * listener lists (constructor taking the PromotionInterface).
 */
public interface ConnectionTypeInterface {

    String getConnectionTypeName();

    String getLocalizedTypeName();
}
