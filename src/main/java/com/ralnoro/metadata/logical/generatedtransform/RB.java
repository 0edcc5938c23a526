package com.ralnoro.metadata.logical.generatedtransform;

import java.util.ResourceBundle;

/**
 * The messages of the generated-transform plug-ins (bundle messages.properties of this package).
 */
final class RB {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ralnoro.metadata.logical.generatedtransform.messages");

    private RB() {
    }

    static String getStringResource(String key) {
        return BUNDLE.getString(key);
    }
}
