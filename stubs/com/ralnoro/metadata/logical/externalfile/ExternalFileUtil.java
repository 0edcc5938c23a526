package com.ralnoro.metadata.logical.externalfile;

/**
 * Stand-in for the desktop host's external-file plug-in: its string helpers.
 */
public class ExternalFileUtil {

    /** The text with the XML entities &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;amp; decoded; null stays null. */
    public static String decodeXMLEncodedString(String text) {
        return text == null ? null : text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&apos;", "'").replace("&amp;", "&");
    }
}
