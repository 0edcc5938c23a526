package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.remote.PrimaryType;

/**
 * Stand-in for the desktop promotion tool: helpers of its listeners.
 */
public class PromotionUtil {

    /**
     * Records the product that imported the object; the stand-in host has no product information
     * to record, so the object is left as it is.
     */
    public static void updateProductInfo(PrimaryType object, ImportOperationInterface operation) {
    }
}
