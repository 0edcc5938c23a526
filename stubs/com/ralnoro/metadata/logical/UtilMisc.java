package com.ralnoro.metadata.logical;

import java.text.MessageFormat;

/**
 * Stand-in for the desktop host's logical-type API: message formatting ({0}, {1}... as in
 * java.text.MessageFormat).
 */
public class UtilMisc {

    public static String getMessage(String format, Object... arguments) {
        return MessageFormat.format(format, arguments);
    }
}
