package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: an error that ends an export or import.
 */
public class MetadataPromotionException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataPromotionException(String message) {
        super(message);
    }

    public MetadataPromotionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
