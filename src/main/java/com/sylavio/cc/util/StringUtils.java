/*
 * Decodes byte arrays into strings under a named charset and formats strings with the device's
 * default locale.
 */
package com.sylavio.cc.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class StringUtils {

    /**
     * Returns rather than throws, so callers write throw before the call; the message joins the
     * encoding name and the cause.
     */
    private static IllegalStateException throwParseException(String encoding, UnsupportedEncodingException e) {
        return new IllegalStateException(encoding + ": " + e);
    }

    /**
     * @return decode bytes with a suggested encoding
     */
    public static String decodeBytes(byte[] data, String encoding) {
        try {
            // Null data gives null instead of an exception.
            return data == null ? null : new String(data, encoding);
        } catch (UnsupportedEncodingException e) {
            throw throwParseException(encoding, e);
        }
    }

    /**
     * @return decode bytes with default encoding UTF-8
     */
    public static String decodeUtf8(byte[] data) {
        return decodeBytes(data, "UTF-8");
    }

    public static String formatString(String str, Object... args) {
        return String.format(Locale.getDefault(), str, args);
    }
}
