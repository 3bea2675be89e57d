/*
 * Turns a signature into an HTTP request Single by writing it into the params map under
 * "signature" and building a request to baseUrl. The map is shared, so each call overwrites the
 * previous signature in the caller's map.
 */
package com.fenreria.sdk;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Map;

public final class SignedRequestMapper implements Function<String, SingleSource<HttpClientRequest.Response<String>>> {
    public final SingleSource<HttpClientRequest.Response<String>> apply(String signature) {
        params.put("signature", signature);
        HttpClientRequest.Request request = new HttpClientRequest.Request(baseUrl, params);
        return Single.create(request);
    }

    public SignedRequestMapper(Map params, String baseUrl) {
        this.params = params;
        this.baseUrl = baseUrl;
    }

    public final Map params;
    public final String baseUrl;
}
