package com.fenreria.sdk;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Charset lookups by name.
 */
public class CharsetUtils {

    public static Charset forName(String name) throws UnsupportedEncodingException {
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(name);
        }
    }

    /**
     * A null name gives the platform default charset.
     */
    public static Charset toCharset(String name) {
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
    }
}
