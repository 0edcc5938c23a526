package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: an export or import operation.
 */
public interface PromotionInterface {
}
