package com.ralnoro.framework.webapp.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the web framework.
 */
public final class FrameworkHelper {

    private FrameworkHelper() {
    }

    /**
     * Builds a query string from request parameters.
     *
     * @param parms the parameter map of a request: names to String[] values
     * @param invalidList the names to leave out
     * @return the parameters as "name=value" pairs joined by '&amp;', URL encoded
     */
    public static String appendParms(Map parms, List invalidList) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Object o : parms.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String name = (String) entry.getKey();
                if (invalidList.contains(name)) {
                    continue;
                }
                Object value = entry.getValue();
                String[] values = (value instanceof String[]) ? (String[]) value : new String[] { String.valueOf(value) };
                for (String v : values) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
