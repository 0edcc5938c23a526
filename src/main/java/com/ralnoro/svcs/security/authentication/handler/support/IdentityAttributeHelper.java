package com.ralnoro.svcs.security.authentication.handler.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the identity attributes that the authentication handler encodes into the username, in the
 * form {@code principal=joe.bloe;Domain=ACMEDOM;Authenticator=KerbAuth}: {@code name=value}
 * pairs separated by {@code ;}.
 */
public final class IdentityAttributeHelper {

    private IdentityAttributeHelper() {
    }

    /**
     * @param attributes the encoded attributes; may be {@code null}
     * @return a new, modifiable map of the attributes; empty when there are none (for instance for
     *         a plain username)
     */
    public static Map<String, String> stringToAttributes(String attributes) {
        Map<String, String> result = new HashMap<String, String>();
        if (null != attributes) {
            for (String pair : attributes.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }
}
