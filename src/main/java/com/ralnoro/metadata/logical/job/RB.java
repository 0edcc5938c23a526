package com.ralnoro.metadata.logical.job;

import java.util.ResourceBundle;

/**
 * The messages of the job plug-ins (bundle messages.properties of this package).
 */
final class RB {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ralnoro.metadata.logical.job.messages");

    private RB() {
    }

    static String getStringResource(String key) {
        return BUNDLE.getString(key);
    }
}
