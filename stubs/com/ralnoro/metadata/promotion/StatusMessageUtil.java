package com.ralnoro.metadata.promotion;

import com.ralnoro.metadata.logical.TransportableTypeInterface;

/**
 * Stand-in for the desktop promotion tool: the texts of its status line.
 */
public class StatusMessageUtil {

    public static String createAnalyzingMessage(TransportableTypeInterface type, String name, int index, int count) {
        return "Analyzing " + type.getPublicType() + " " + name + " (" + index + " of " + count + ")";
    }

    public static String createStatusMessageForObject(TransportableTypeInterface type, String name, int index, int count) {
        return "Processing " + type.getPublicType() + " " + name + " (" + index + " of " + count + ")";
    }

    public static String createDefaultUpdatingMessage(TransportableTypeInterface type) {
        return "Updating " + type.getPublicType() + " objects";
    }
}
