package com.ralnoro.svcs.content.relationship.dao;

import java.util.ResourceBundle;

/**
 * The messages of the relationship DAOs (bundle messages.properties of this package).
 */
final class RB {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ralnoro.svcs.content.relationship.dao.messages");

    private RB() {
    }

    static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
