package com.ralnoro.metadata.promotion.visuals;

/**
 * Stand-in for the desktop promotion tool: a listener with options for the selected items (a panel
 * of them, or null for none).
 */
public interface PromotionOptionsInterface {
}
