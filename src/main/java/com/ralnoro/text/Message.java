package com.ralnoro.text;

import java.text.MessageFormat;

/**
 * Formats localized message patterns.
 */
public final class Message {

    private Message() {
    }

    /**
     * @param pattern a {@link MessageFormat} pattern, e.g. "Removed {0} rows"
     * @param arguments the values for the pattern's placeholders
     * @return the formatted message
     */
    public static String format(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }
}
