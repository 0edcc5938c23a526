package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.MdException;

/**
 * Stand-in for the desktop workspace: messages to the user.
 */
public class MessageUtil {

    /** Tells the user that a metadata action ("Writing", "Reading"...) failed. */
    public static void displayMetadataExceptionMessage(MdException e, String action) {
        System.err.println("Error " + action + " metadata: " + e.getMessage());
    }
}
