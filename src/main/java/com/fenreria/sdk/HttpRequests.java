/*
 * Helpers for plain HTTP calls; request wraps a URL and headers into a Single source.
 */
package com.fenreria.sdk;

import java.util.Map;

import io.reactivex.SingleOnSubscribe;

public class HttpRequests {

    /**
     * Each non-ASCII character becomes "?", e.g. "café" → "caf?".
     */
    static String asciiSafe(String value) {
        return value.replaceAll("[^\\x00-\\x7F]", "?");
    }

    public static SingleOnSubscribe<HttpClientRequest.Response<String>> request(final String url, final Map<String, String> headers) {
        return new RequestOnSubscribe(url, headers);
    }
}
